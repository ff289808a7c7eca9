/*
 * StoreAdapter variant whose setData replaces the rows instead of appending, by clearing before
 * adding.
 */
package com.beltavik.android.adapter;

import android.content.Context;

import com.beltavik.android.pojo.Shop;

import java.util.List;

/**
 * 可选店铺列表: setData 替换全部数据
 */
public class StoreListAdapter extends StoreAdapter {

	public StoreListAdapter(Context context) {
		super(context);
	}

	@Override
	public void setData(List<Shop> list) {
		removeData();
		super.setData(list);
	}

}
