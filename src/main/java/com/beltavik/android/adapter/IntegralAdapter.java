/*
 * Lays out Gift entries two per row in IntegralCell views, so the row count is the list size
 * halved and rounded up.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavik.android.compoment.IntegralCell;
import com.beltavik.android.pojo.Gift;

import java.util.List;

public class IntegralAdapter extends BaseAdapter {

	private List<Gift> giftList;
	private Context context;

	public IntegralAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<Gift> list) {
		this.giftList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(giftList!=null){
			// For example, 5 gifts give 5/2+1 = 3 rows and 4 gifts give 2.
			if(giftList.size()%2==0){
				return giftList.size()/2;
			}else{
				return giftList.size()/2+1;
			}
		}
		return 0;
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
		IntegralCell itemCell;
		if (convertView == null) {
			itemCell = new IntegralCell(context);
		} else {
			itemCell = (IntegralCell) convertView;
		}
		Gift giftLeft = null;
		Gift giftRight = null;
		// Row i takes gifts 2i and 2i+1; on the last row of an odd-sized list the right gift stays
		// null and is passed to IntegralCell as null.
		if (position * 2 < giftList.size()){
			giftLeft = giftList.get(position * 2);
		}

		if (position * 2 + 1 < giftList.size()){
			giftRight = giftList.get(position * 2 + 1);
		}

		itemCell.setData(giftLeft, giftRight);
		return itemCell;
	}

}
