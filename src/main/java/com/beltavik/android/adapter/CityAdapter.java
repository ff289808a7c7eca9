/*
 * Feeds an expandable list with areas as groups and their children as child rows, each child drawn
 * as a CityItem that shows the area name. A child is marked selected when the stored user's
 * addressId equals its areaid as a string. Clicking a child hands that area to
 * SelectCityActivity.requestSetArea. Group and child ids are their positions and are reported as
 * stable.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.beltavik.android.activity.appointment.SelectCityActivity;
import com.beltavik.android.compoment.CityGroupItem;
import com.beltavik.android.compoment.CityItem;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Area;
import com.beltavik.android.pojo.User;

import java.util.List;

public class CityAdapter extends BaseExpandableListAdapter {

	private List<Area> areaList;
	private Context context;

	public CityAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<Area> list) {
		this.areaList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		// A null or empty list gives zero groups.
		if (areaList != null && areaList.size() > 0) {
			return areaList.size();
		} else {
			return 0;
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		Area area=null;
		if(areaList!=null){
			area = areaList.get(groupPosition);
		}
		// An area without children, or a null list, yields zero children, so that group expands to
		// nothing.
		if (area !=null &&area.children != null) {
			return area.children.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		CityGroupItem itemCell;
		if (convertView == null) {
			itemCell = new CityGroupItem(context);
		} else {
			itemCell = (CityGroupItem) convertView;
		}
		Area area = areaList.get(groupPosition);
		itemCell.setName(area.name);
		return itemCell;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CityItem itemCell;
		if (convertView == null) {
			itemCell = new CityItem(context);
		} else {
			itemCell = (CityItem) convertView;
		}
		Area area = areaList.get(groupPosition);
		if (area!=null&&area.children != null) {
			Area item = area.children.get(childPosition);
			itemCell.setName(item.name);
			// The area is kept as the view's tag so the click listener can read it back when the
			// cell is clicked.
			itemCell.setTag(item);
			// Cleared first because a recycled cell may still show the previous row's selection.
			itemCell.showSeleted(false);
			User user = SettingsManager.getUser();
			// areaid is turned into a string before the comparison, so areaid 12 matches addressId
			// "12".
			if(user != null && user.addressId !=null && user.addressId.equals(String.valueOf(item.areaid))){
				itemCell.showSeleted(true);
			}
		}
		itemCell.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The context given to the constructor must be a SelectCityActivity; any other
				// context fails this cast when a child is clicked.
				Area area = (Area)v.getTag();
				((SelectCityActivity)context).requestSetArea(area);
			}
		});
		
		return itemCell;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
