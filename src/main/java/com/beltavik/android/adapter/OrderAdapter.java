/*
 * Adapter for the order list that recycles OrderCell rows and reports taps on a row's time-record
 * text through OnClickHistoryListener. The order is read from the tapped view's tag when the tap
 * happens, so the tag must hold an Order. With no tag or no listener the tap is ignored.
 */
package com.beltavik.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltavik.android.compoment.OrderCell;
import com.beltavik.android.pojo.Order;

import java.util.List;

/**
 * 订单列表; 点击"预约记录"通过 OnClickHistoryListener 通知
 */
public class OrderAdapter extends BaseAdapter {

	private List<Order> orderList;
	private Context context;
	/**
	 * Read when a tap happens, so it may be set before or after rows exist.
	 */
	private OnClickHistoryListener listener;

	public OrderAdapter(Context context) {
		super();
		this.context = context;
	}

	public void setData(List<Order> list) {
		this.orderList = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Returns the same list object given to setData, or null before the first call.
	 */
	public List<Order> getDataList() {
		return orderList;
	}

	public void setOnClickHistoryListener(OnClickHistoryListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return orderList != null ? orderList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrderCell itemCell;
		if (convertView == null) {
			itemCell = new OrderCell(context);
			// Attached only when a cell is created. Because the order comes from the tag at tap
			// time, not from a captured position, recycled cells need no new listener.
			itemCell.getTVTimeRecord().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null && v.getTag() != null) {
						listener.onClickHistory((Order) v.getTag());
					}
				}
			});
		} else {
			itemCell = (OrderCell) convertView;
		}
		itemCell.setData(orderList.get(position));
		return itemCell;
	}

	public interface OnClickHistoryListener {
		void onClickHistory(Order order);
	}
}
