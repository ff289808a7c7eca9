/*
 * Shows the user's points total and a pull-to-refresh list of point records, fetched on every
 * resume and on pull-down. One request fills both: the total comes from the response's msg field
 * and the rows from its content list. Only pull-down is enabled, and no paging is done.
 */
package com.beltavik.android.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.adapter.RecordAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.fragment.base.BaseFragment;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Integral;
import com.beltavik.android.pojo.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Hashtable;
import java.util.List;

public class RecordFragment extends BaseFragment {
	private PullToRefreshListView lvRecord;
	private TextView tvIntegral;
	private RecordAdapter mAdapter;

	@Override
	public void setContentView(LayoutInflater inflater, ViewGroup mLayerContextView) {
		View view = inflater.inflate(R.layout.fragment_record, mLayerContextView);
		findView(view);
		regsiterListener();
	}

	private void findView(View view) {
		tvIntegral = (TextView) view.findViewById(R.id.tvIntegral);
		lvRecord = (PullToRefreshListView) view.findViewById(R.id.lvRecord);
		lvRecord.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mAdapter = new RecordAdapter(getActivity());
		lvRecord.setAdapter(mAdapter);
	}

	private void regsiterListener() {
		lvRecord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				requestIntegralList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			}
		});
	}

	@Override
	public void onResume() {
		// Fetches before super.onResume, so every return to the fragment reloads the total and the
		// records.
		requestIntegralList();
		super.onResume();
	}

	private void requestIntegralList() {
		User user = SettingsManager.getUser();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("weiUserId", user.weiuserid);

		showLoading();
		APIManager apiManager = APIManager.getInstance(getActivity());
		apiManager.getIntegralRecord(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				showException(error);
				// On failure the no-data tip is shown and the spinner stopped, while rows already
				// in the adapter are left in place.
				showNoDataTips();
				lvRecord.onRefreshComplete();
			}
		}, new Response.Listener<RequestListResult<Integral>>() {
			@Override
			public void onResponse(RequestListResult<Integral> response) {
				hideLoading();
				lvRecord.onRefreshComplete();
				// When hasError flags the response, the total and rows are left unchanged; the
				// spinner was already stopped above.
				if (hasError(response, false)) {
					return;
				}
				List<Integral> integralList = response.content;
				// The total is read from msg rather than content, so it is shown even when the
				// record list is empty.
				tvIntegral.setText("当前积分 " + response.msg);
				if (integralList != null && integralList.size() > 0) {
					if (mAdapter != null) {
						mAdapter.setData(integralList);
					}
					hideNoData();
				} else {
					showNoDataTips();
				}
			}
		});
	}
}
