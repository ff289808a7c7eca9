/*
 * Adapter that shows one IntroductItem per picture string. setData replaces the list and
 * refreshes, and rows are recycled through convertView.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavik.android.compoment.IntroductItem;

import java.util.List;

/**
 * 店铺介绍图片列表
 */
public class IntroductAdapter extends BaseAdapter {

	private List<String> picList;
	private Context context;

	public IntroductAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<String> list) {
		// The caller's list is kept by reference, so later changes to it show up after the next
		// notifyDataSetChanged.
		this.picList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A list that was never set yields zero rows.
		return picList != null ? picList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return picList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		IntroductItem item;
		if (convertView == null) {
			item = new IntroductItem(context);
		} else {
			item = (IntroductItem) convertView;
		}
		item.setIcon(picList.get(position));
		return item;
	}

}
