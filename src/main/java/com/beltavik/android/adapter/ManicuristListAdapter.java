/*
 * Groups Manicurist entries three per row in ManicuristOrderCell views; setData swaps in the list
 * and redraws.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavik.android.compoment.ManicuristOrderCell;
import com.beltavik.android.pojo.Manicurist;

import java.util.List;

public class ManicuristListAdapter extends BaseAdapter {

	private List<Manicurist> manicursList;
	private Context context;

	public ManicuristListAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<Manicurist> list) {
		this.manicursList = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(manicursList!=null){
			// The row count is the size divided by three and rounded up: 7 entries give 7/3+1 = 3
			// rows, and 6 give 2.
			if(manicursList.size()%3==0){
				return manicursList.size()/3;
			}else{
				return manicursList.size()/3+1;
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
		ManicuristOrderCell itemCell;
		if (convertView == null) {
			itemCell = new ManicuristOrderCell(context);
		} else {
			itemCell = (ManicuristOrderCell) convertView;
		}
		// Row i takes entries 3i, 3i+1 and 3i+2; slots past the end stay null, so the last row of
		// 7 entries gets only a left entry.
		Manicurist left = null,middle = null,right =null;
		if(position*3<manicursList.size()){
			left = manicursList.get(position*3);
		}
		if(position*3+1<manicursList.size()){
			middle  = manicursList.get(position*3+1);
		}
		if(position*3+2<manicursList.size()){
			right = manicursList.get(position*3+2);
		}
		itemCell.setData(left,middle,right);
		return itemCell;
	}

}
