/*
 * Shows a GitfOrder list as one IntegralRecordCell per entry, reusing recycled cells; setData
 * swaps in the list reference and redraws.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavik.android.compoment.IntegralRecordCell;
import com.beltavik.android.pojo.GitfOrder;

import java.util.List;

public class IntegralRecordAdapter extends BaseAdapter {

	private List<GitfOrder> giftOrderList;
	private Context context;

	public IntegralRecordAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<GitfOrder> list) {
		this.giftOrderList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, as before the first setData call, shows no rows.
		return giftOrderList != null ? giftOrderList.size() : 0;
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
		IntegralRecordCell itemCell;
		if (convertView == null) {
			itemCell = new IntegralRecordCell(context);
		} else {
			itemCell = (IntegralRecordCell) convertView;
		}
		// The cell fills itself from the order in its own setData, overwriting whatever a recycled
		// cell showed before.
		GitfOrder giftOrder= giftOrderList.get(position);
		itemCell.setData(giftOrder);
		return itemCell;
	}

}
