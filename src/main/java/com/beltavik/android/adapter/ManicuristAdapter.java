/*
 * Shows Manicurist entries as one ManicurstItemCell per row, from a list that the adapter creates
 * and owns.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavik.android.compoment.ManicurstItemCell;
import com.beltavik.android.pojo.Manicurist;

import java.util.ArrayList;
import java.util.List;

public class ManicuristAdapter extends BaseAdapter {

	private List<Manicurist> manicuristList;
	private Context context;

	public ManicuristAdapter(Context context) {
		super();
		this.context = context;
		manicuristList = new ArrayList<Manicurist>();
	}

	/**
	 * Appends instead of replacing, so successive pages accumulate; callers clear the list with
	 * removeData before loading a fresh set. A null argument makes addAll throw.
	 */
	public void setData(List<Manicurist> list) {
		manicuristList.addAll(list);
		this.notifyDataSetChanged();
	}

	public void removeData() {
		manicuristList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return manicuristList != null ? manicuristList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry itself, so a list click handler can read the tapped manicurist through
		// getItem.
		return manicuristList.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ManicurstItemCell itemCell;
		if (convertView == null) {
			itemCell = new ManicurstItemCell(context);
		} else {
			itemCell = (ManicurstItemCell) convertView;
		}
		Manicurist manicurist = manicuristList.get(position);
		itemCell.setData(manicurist);
		return itemCell;
	}

}
