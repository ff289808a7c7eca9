/*
 * Paged adapter for Shop rows. It owns one list that setData appends to, so successive pages
 * accumulate, and removeData empties it before a fresh load. Rows are StoreItemCell views recycled
 * through convertView.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavik.android.compoment.StoreItemCell;
import com.beltavik.android.pojo.Shop;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺列表; setData 追加一页, removeData 清空
 */
public class StoreAdapter extends BaseAdapter {

	/**
	 * Final and never null, so getCount needs no null check. Entries are added and cleared, but
	 * the list object is never replaced.
	 */
	private final List<Shop> shopList = new ArrayList<Shop>();
	private Context context;

	public StoreAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<Shop> list) {
		// A null page adds nothing but still triggers a refresh.
		if (list != null) {
			shopList.addAll(list);
		}
		this.notifyDataSetChanged();
	}

	public void removeData() {
		shopList.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shopList.size();
	}

	@Override
	public Object getItem(int position) {
		return shopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StoreItemCell itemCell;
		if (convertView == null) {
			itemCell = new StoreItemCell(context);
		} else {
			itemCell = (StoreItemCell) convertView;
		}
		itemCell.setData(shopList.get(position));
		return itemCell;
	}

}
