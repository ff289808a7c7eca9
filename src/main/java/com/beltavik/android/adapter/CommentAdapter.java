/*
 * Shows a list of Evaluation entries as one CommentCell per entry, reusing a recycled cell when
 * the list offers one.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavik.android.compoment.CommentCell;
import com.beltavik.android.pojo.Evaluation;

import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private List<Evaluation> evaluationList;
	private Context context;

	public CommentAdapter(Context context) {
		super();
		this.context = context;

	}

	/**
	 * Replaces the list reference and redraws; a null list shows no rows, because getCount then
	 * returns 0.
	 */
	public void setData(List<Evaluation> list) {
		this.evaluationList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return evaluationList != null ? evaluationList.size() : 0;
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
		CommentCell itemCell;
		if (convertView == null) {
			itemCell = new CommentCell(context);
		} else {
			itemCell = (CommentCell) convertView;
		}
		// The position is in range because getCount reports the list size, and the cell fills
		// itself from the entry.
		Evaluation evaluation = evaluationList.get(position);

		itemCell.setData(evaluation);
		return itemCell;
	}

}
