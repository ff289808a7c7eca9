/*
 * Shows the signed-in user's balance and consumption records in a pull-down list, with a link to
 * the recharge screen. Views are looked up and listeners attached once, when the content view is
 * set. After that, every resume and every pull-down call requestBalanceList, which sends the
 * user's weiUserId to APIManager.getConsumptionRecord. One success response fills both the balance
 * label and the adapter, and both callbacks hide the loading indicator and end the list's refresh
 * state.
 */
package com.beltavik.android.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.member.RechargeActivity;
import com.beltavik.android.adapter.BalanceAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.fragment.base.BaseFragment;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Record;
import com.beltavik.android.pojo.User;
import com.beltavik.android.util.Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Hashtable;
import java.util.List;

public class BalanceFragment extends BaseFragment {
	private TextView tvRechage;
	private TextView tvBalance;
	private PullToRefreshListView lvBalance;
	private BalanceAdapter mAdapter;

	@Override
	public void setContentView(LayoutInflater inflater, ViewGroup mLayerContextView) {
		View view = inflater.inflate(R.layout.fragment_balance, mLayerContextView);
		findView(view);
		regsiterListener();
	}

	@Override
	public void onResume() {
		// The fetch runs on every resume, so coming back from RechargeActivity requests the
		// balance again.
		requestBalanceList();
		super.onResume();
	}

	private void findView(View view) {
		tvRechage = (TextView) view.findViewById(R.id.tvRechage);
		tvBalance = (TextView) view.findViewById(R.id.tvBalance);
		lvBalance = (PullToRefreshListView) view.findViewById(R.id.lvBalance);
		// Only pull-down is enabled, which is why the pull-up handler below is empty.
		lvBalance.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new BalanceAdapter(getActivity());
		lvBalance.setAdapter(mAdapter);

	}

	private void regsiterListener() {
		lvBalance.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestBalanceList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
		tvRechage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), RechargeActivity.class);
				getActivity().startActivity(intent);
			}
		});
	}

	private void requestBalanceList() {
		User user = SettingsManager.getUser();

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("weiUserId", user.weiuserid);
		showLoading();

		APIManager apiManager = APIManager.getInstance(getActivity());

		apiManager.getConsumptionRecord(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				showException(error);
				// Without this the list would stay in its refreshing state after a failed request.
				lvBalance.onRefreshComplete();
			}
		}, new Response.Listener<RequestListResult<Record>>() {
			@Override
			public void onResponse(RequestListResult<Record> response) {
				hideLoading();
				lvBalance.onRefreshComplete();

				// The label and rows change only when hasError reports no problem; otherwise the
				// previous balance and records stay on screen.
				if (!hasError(response, false)) {
					List<Record> recordList = response.content;

					// The balance arrives in the msg field as a numeric string, e.g. "12.5"
					// becomes 12.5f and goes through Util.priceFormat before the prefix is added.
					// An empty msg leaves the label unchanged.
					if (!TextUtils.isEmpty(response.msg)) {
						float price = Float.valueOf(response.msg);
						tvBalance.setText("我的余额 ￥"+Util.priceFormat(price));
					}

					// A null or empty list leaves the adapter untouched and only shows the no-data
					// tips.
					if (recordList != null && recordList.size() > 0) {
						if (mAdapter != null) {
							mAdapter.setData(recordList);
						}
						hideNoData();
					} else {
						showNoDataTips();
					}
				}

			}
		});
	}
}
