/*
 * Lists time slots from Children entries in TimeItem views, each showing its state and text and
 * enabled for booking only in one state.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavik.android.compoment.TimeItem;
import com.beltavik.android.pojo.Children;

import java.util.List;

public class TimeAdapter extends BaseAdapter {

	private List<Children> timeList;
	private Context context;

	public TimeAdapter(Context context) {
		super();
		this.context = context;

	}

	public void setData(List<Children> list) {
		this.timeList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return timeList != null ? timeList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimeItem timeItem;
		if (convertView == null) {
			timeItem = new TimeItem(context);
		} else {
			timeItem = (TimeItem) convertView;
		}
		Children children = timeList.get(position);
		timeItem.setStatus(children.state);
		timeItem.setTime(children.text);
		// Disabled first because a recycled item may still be enabled from an earlier row; only a
		// state equal to the fixed bookable string enables it again.
		timeItem.isEnbleAppoint(false);
		// state must be non-null, since equals is called on it.
		if (children.state.equals("可预约")) {
			timeItem.isEnbleAppoint(true);
		}
		return timeItem;
	}

}
