/*
 * Shows the signed-in user's orders in a pull-to-refresh list filtered by a status code, and lets
 * the user view and change an order's booked time. The list is fetched on every resume, on
 * pull-down, and after a new status is picked in a dialog; status holds the current code and all
 * three paths reuse it. Tapping an order's history asks the server for its time records and
 * attaches them to that order in place. A local broadcast from the time picker carries the chosen
 * slot, which is sent to the server and then marks the matching order with status 4.
 */
package com.beltavik.android.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.adapter.OrderAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.compoment.SelectProvinceView;
import com.beltavik.android.fragment.base.BaseFragment;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Children;
import com.beltavik.android.pojo.Order;
import com.beltavik.android.pojo.TimeRecord;
import com.beltavik.android.pojo.User;
import com.beltavik.android.util.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class OrderFragment extends BaseFragment implements OrderAdapter.OnClickHistoryListener {
	private OrderAdapter mAdapter;
	private PullToRefreshListView lvOrder;
	private TextView tvOrderStatus;

	private AlertDialog dialog;
	private SelectProvinceView vOrderStatus;
	/**
	 * Display names of the filter choices in dialog order; getStatusByName maps each name back to
	 * a server code.
	 */
	private List<String> result;
	/**
	 * Code sent as the Status parameter: "0" until the user picks a filter, then kept so later
	 * refetches use the last choice.
	 */
	private String status;
	private LocalBroadcastManager localBroadcastManager;
	private TimeReceiver receiver;

	@Override
	public void setContentView(LayoutInflater inflater, ViewGroup mLayerContextView) {
		View view = inflater.inflate(R.layout.fragment_order, mLayerContextView);
		findView(view);
		regsiterListener();
		initData();
		status = "0";
		receiver = new TimeReceiver();
		IntentFilter filter = new IntentFilter();
		// Must equal the action TimePickerFragment broadcasts, or the chosen time never reaches
		// this fragment.
		String uniqueActionString = "com.beltavik.changetime";
		filter.addAction(uniqueActionString);
		localBroadcastManager = LocalBroadcastManager.getInstance(this.getActivity());
		// Registered here and removed only in onDestroy, so broadcasts are received for the
		// fragment's whole life, including while it is paused.
		localBroadcastManager.registerReceiver(receiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches with the last chosen status whenever the fragment resumes, so status must
		// already be set in setContentView.
		requestOrderList(status);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The null check covers a destroy that runs before setContentView created the receiver.
		if (receiver != null) {
			localBroadcastManager.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private void findView(View view) {
		tvOrderStatus = (TextView) view.findViewById(R.id.tvOrderStatus);
		lvOrder = (PullToRefreshListView) view.findViewById(R.id.lvOrder);
		// Only pull-down is enabled; the pull-up handler below does nothing, since the list has no
		// paging.
		lvOrder.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Built once and reused as the dialog body each time the dialog is shown.
		vOrderStatus = new SelectProvinceView(getActivity());
		mAdapter = new OrderAdapter(getActivity());
		lvOrder.setAdapter(mAdapter);
		mAdapter.setOnClickHistoryListener(this);
	}

	private void initData() {
		result = new ArrayList<String>();
		result.add("所有");
		result.add("交易完成");
		result.add("修改预约");
		result.add("已评价");
	}

	private void regsiterListener() {
		lvOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestOrderList(status);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		tvOrderStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Level 0 is the only level passed, and the options are the fixed list built in
				// initData.
				showStatusDialog(result, 0);
			}
		});
		vOrderStatus.setOnSelectCityListener(new SelectProvinceView.OnSelectCityListener() {
			@Override
			public void onSelectCity(String name, int level) {
				status = getStatusByName(name);
				tvOrderStatus.setText("当前订单状态：" + name);
				// Clearing the adapter first keeps rows from the previous filter off screen while
				// the new list loads.
				mAdapter.setData(null);
				requestOrderList(status);
				// dialog is set here because the selection view only appears inside the dialog
				// that showStatusDialog created.
				dialog.dismiss();
			}
		});
	}

	private void showStatusDialog(List<String> resultList, int level) {
		vOrderStatus.setData(resultList);
		vOrderStatus.setTag(level);
		// Created on first use and then reused; each call only refreshes the list data and tag on
		// the selection view.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(getActivity()).setTitle("请选择").setView(vOrderStatus).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create();
			// Outside touches do not close it, so the user must pick a status or press the
			// negative button.
			dialog.setCanceledOnTouchOutside(false);
		}
		dialog.show();
	}

	private void requestOrderList(String status) {
		User user = SettingsManager.getUser();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("weiUserId", user.weiuserid);
		// For example, choosing 交易完成 sends Status "3" along with the user id from SettingsManager.
		parameters.put("Status", status);

		showLoading();
		APIManager apiManager = APIManager.getInstance(getActivity());
		apiManager.listMyOrder(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				showException(error);
				// Both handlers end the refresh animation, so a failed pull-down does not leave
				// the spinner running.
				lvOrder.onRefreshComplete();
			}
		}, new Response.Listener<RequestListResult<Order>>() {
			@Override
			public void onResponse(RequestListResult<Order> response) {
				hideLoading();
				lvOrder.onRefreshComplete();
				// When hasError flags the response, the current rows stay as they were.
				if (hasError(response, false)) {
					return;
				}
				List<Order> orderList = response.content;
				// An empty result empties the list and shows the no-data tip.
				if (orderList != null && orderList.size() > 0) {
					if (mAdapter != null) {
						mAdapter.setData(orderList);
					}
					hideNoData();
				} else {
					mAdapter.setData(null);
					showNoDataTips();
				}
			}
		});
	}

	/**
	 * Reached through onClickHistory; the records are stored on the matching order already held by
	 * the adapter, and notifyDataSetChanged redraws the row.
	 */
	public void requestTimeRecordList(final String orderno) {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("OrderId", "" + orderno);

		showLoading();
		APIManager apiManager = APIManager.getInstance(getActivity());
		apiManager.showChangeTime(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				showException(error);
			}
		}, new Response.Listener<RequestListResult<TimeRecord>>() {
			@Override
			public void onResponse(RequestListResult<TimeRecord> response) {
				hideLoading();
				if (hasError(response, false)) {
					return;
				}
				List<TimeRecord> timeRecordList = response.content;
				// The order is looked up when the reply arrives; if the list was reloaded and it
				// is gone, the records are dropped but the list is still redrawn.
				Order order = findOrderById(orderno);
				if (order != null) {
					order.timeRecordList = timeRecordList;
				}
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Called by TimeReceiver with the id it built, such as time_2_9; on success the order is
	 * updated locally instead of refetching the list.
	 */
	public void requestChangeTimeRecord(final String orderno, String timeId) {
		User user = SettingsManager.getUser();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("OrderId", "" + orderno);
		parameters.put("TimeId", "" + timeId);
		parameters.put("weiUserId", user.weiuserid);

		showLoading();
		APIManager apiManager = APIManager.getInstance(getActivity());
		apiManager.changeMyOrderTime(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				showException(error);
			}
		}, new Response.Listener<RequestListResult<?>>() {
			@Override
			public void onResponse(RequestListResult<?> response) {
				hideLoading();
				if (hasError(response, false)) {
					return;
				}
				Order order = findOrderById(orderno);
				if (order != null) {
					// Code 4 is the same code the filter dialog uses for 修改预约, so the row shows
					// its new state without a reload.
					order.status = 4;
				}
				mAdapter.notifyDataSetChanged();
				ToastUtil.show(getActivity(), "修改预约时间成功");
			}
		});
	}

	/**
	 * Linear scan of the adapter's current rows by orderno; returns the first match, or null when
	 * the adapter holds no list or no row matches.
	 */
	private Order findOrderById(String orderId) {
		List<Order> orderList = mAdapter.getDataList();
		if (orderList != null) {
			for (int i = 0; i < orderList.size(); i++) {
				Order order = orderList.get(i);
				if (order.orderno.equals(orderId)) {
					return order;
				}
			}
		}
		return null;
	}

	/**
	 * Maps 所有 to "0", 交易完成 to "3", 修改预约 to "4" and 已评价 to "6"; any other name, or a null result
	 * list, falls back to "0".
	 */
	private String getStatusByName(String name) {
		String status = "0";
		if (result != null) {
			if (name.equals("所有")) {
				status = "0";
			} else if (name.equals("交易完成")) {
				status = "3";
			} else if (name.equals("修改预约")) {
				status = "4";
			} else if (name.equals("已评价")) {
				status = "6";
			} else {
				status = "0";
			}
		} else {
			status = "0";
		}
		return status;
	}

	@Override
	public void onClickHistory(Order order) {
		requestTimeRecordList(order.orderno);
	}

	/**
	 * Handles the slot picked in TimePickerFragment; nothing is sent when the Time extra is
	 * missing, and a missing DateId becomes 0.
	 */
	public class TimeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取Intent中的信息
			Children children = (Children) intent.getSerializableExtra("Time");
			String orderId = intent.getStringExtra("OrderId");
			int dateId = intent.getIntExtra("DateId", 0);
			if (children != null) {
				// Builds time_<dateId>_<timeid>: DateId 2 with timeid 9 sends time_2_9.
				String newTimeId = "time_" + dateId + "_" + children.timeid;
				requestChangeTimeRecord(orderId, newTimeId);
			}
		}
	}
}
