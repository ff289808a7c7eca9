/*
 * List adapter for Record entries. setData swaps in a new list and refreshes the view, and getView
 * reuses RecordCell rows and binds each one to the record at its position.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavik.android.compoment.RecordCell;
import com.beltavik.android.pojo.Record;

import java.util.List;

/**
 * 消费记录列表
 */
public class BalanceAdapter extends BaseAdapter {

	private List<Record> recordList;
	private Context context;

	public BalanceAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<Record> list) {
		this.recordList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// When no list has been set, the count is zero, so the list view asks for no items before
		// setData.
		return recordList != null ? recordList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return recordList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordCell itemCell;
		if (convertView == null) {
			itemCell = new RecordCell(context);
		} else {
			// Recycled views come from this adapter's own rows, and all of them are RecordCell, so
			// the cast holds.
			itemCell = (RecordCell) convertView;
		}
		itemCell.setRecord(recordList.get(position));
		return itemCell;
	}

}
