/*
 * Shows Integral entries as one RecordCell per row; setData swaps in a new list and redraws, and a
 * null list shows nothing.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavik.android.compoment.RecordCell;
import com.beltavik.android.pojo.Integral;

import java.util.List;

public class RecordAdapter extends BaseAdapter {

	private List<Integral> integralList;
	private Context context;

	public RecordAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<Integral> list) {
		this.integralList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return integralList != null ? integralList.size() : 0;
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
		RecordCell itemCell;
		// A recycled cell is reused as it is, and its setData then overwrites the content with
		// this row's entry.
		if (convertView == null) {
			itemCell = new RecordCell(context);
		} else {
			itemCell = (RecordCell) convertView;
		}
		Integral integral = integralList.get(position);
		itemCell.setData(integral);
		return itemCell;
	}

}
