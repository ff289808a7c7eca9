/*
 * Plain string adapter that draws each name in the platform's simple_list_item_1 row. setData
 * replaces the list and refreshes.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 名称列表(省份, 城市, 订单状态)
 */
public class ProvinceAdapter extends BaseAdapter {

	private List<String> nameList;
	private Context context;

	public ProvinceAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<String> list) {
		this.nameList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return nameList != null ? nameList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return nameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// simple_list_item_1 has a TextView as its root, so both recycled and new rows cast
		// directly.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			// Giving parent with attachToRoot false applies the list's layout params without
			// adding the row; the list view adds it itself.
			tv = (TextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		tv.setText(nameList.get(position));
		return tv;
	}

}
