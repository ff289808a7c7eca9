/*
 * Loads manicurists page by page, twenty per request, into a list. Pull-down reloads the list, and
 * while more pages remain, pull-up fetches the next one. The page counter, the total page count
 * and the sort code are shared fields. Pull gestures, the two SortItem tabs, updateData and search
 * all change them and then call requestManicurstList, which sends them with the keyword and
 * weiUserId to APIManager.listManicurist. Tapping a row opens ManicuristDetailActivity with that
 * Manicurist as an extra.
 */
package com.beltavik.android.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.appointment.ManicuristDetailActivity;
import com.beltavik.android.adapter.ManicuristAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.compoment.SortItem;
import com.beltavik.android.fragment.base.BaseFragment;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Manicurist;
import com.beltavik.android.pojo.User;
import com.beltavik.android.util.AndroidUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Hashtable;
import java.util.List;

/**
 * 美甲师Fragment
 * Paged list of manicurists with two sort tabs; the sort and page are sent with every request.
 */
public class ManicuristFragment extends BaseFragment implements SortItem.OnClickSortItemListener {
	private PullToRefreshListView lvManicurist;
	private ManicuristAdapter mAdapter;
	/**
	 * One-based page number sent as pageIndex; it is reset to 1 before every fresh load.
	 */
	private int mCurPager = 1;// 当前页码
	private int mTotalPage;
	/**
	 * Sort code sent as SortType, computed as tabIndex * 2 + 1 or tabIndex * 2 + 2. That gives 1
	 * or 2 for tab 0 (siAvePrice) and 3 or 4 for tab 1 (siLevel).
	 */
	private int currentSort;
	private SortItem siAvePrice, siLevel;

	@Override
	public void setContentView(LayoutInflater inflater, ViewGroup mLayerContextView) {
		View view = inflater.inflate(R.layout.fragment_manicurist, mLayerContextView);
		findView(view);
		regsiterListener();
		setTabData();
		requestManicurstList();
	}

	private void findView(View view) {
		// Starts at 1, which matches siAvePrice being selected below (tab 0, 0 * 2 + 1).
		currentSort = 1;
		lvManicurist = (PullToRefreshListView) view.findViewById(R.id.lvManicurist);
		mAdapter = new ManicuristAdapter(getActivity());
		lvManicurist.setAdapter(mAdapter);

		siAvePrice = (SortItem) view.findViewById(R.id.siAvePrice);
		siAvePrice.setSelected(true);
		siLevel = (SortItem) view.findViewById(R.id.siLevel);
	}

	private void regsiterListener() {
		lvManicurist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurPager = 1;
				mAdapter.removeData();
				requestManicurstList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up asks for another page only while the counter is below the total from the
				// last response; otherwise no request is sent.
				if (mCurPager < mTotalPage) {
					mCurPager++;
					requestManicurstList();
				}
			}
		});
		lvManicurist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its header row in position, so position 1 is
				// adapter item 0.
				Manicurist dm = (Manicurist) mAdapter.getItem(position - 1);
				Intent intent = new Intent();
				intent.setClass(getActivity(), ManicuristDetailActivity.class);
				intent.putExtra("DATA_MANICUIST", dm);
				getActivity().startActivity(intent);
			}
		});
		siAvePrice.setOnClickSortItemListener(this);
		siLevel.setOnClickSortItemListener(this);
	}

	private void setTabData() {
		siAvePrice.setTag(0);
		siLevel.setTag(1);

		siAvePrice.setName(getString(R.string.manicurist_verPrice));
		siLevel.setName(getString(R.string.manicurist_level));
	}

	private void initTabView(int index) {
		siAvePrice.setSelected(false);
		siLevel.setSelected(false);

		if (index == 0) {
			siAvePrice.setSelected(true);
		} else if (index == 1) {
			siLevel.setSelected(true);
		}
	}

	@Override
	public void onSelect(int tabIndex) {
		initTabView(tabIndex);

		// Selecting a tab uses the odd code, the same one onSortDown uses. For example, tab 1
		// gives 3, and onSortUp on that tab gives 4.
		currentSort = tabIndex * 2 + 1;
		mCurPager = 1;
		mAdapter.removeData();
		requestManicurstList();
	}

	@Override
	public void onSortUp(int tabIndex) {
		currentSort = tabIndex * 2 + 2;
		mCurPager = 1;
		mAdapter.removeData();
		requestManicurstList();
	}

	@Override
	public void onSortDown(int tabIndex) {
		currentSort = tabIndex * 2 + 1;
		mCurPager = 1;
		mAdapter.removeData();
		requestManicurstList();
	}

	private void requestManicurstList() {
		User user = SettingsManager.getUser();

		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("pageIndex", mCurPager + "");
		parameters.put("pageSize", "20");
		parameters.put("searchName", keyword);
		parameters.put("weiUserId", user.weiuserid);
		parameters.put("SortType", currentSort + "");
		showLoading();

		APIManager apiManager = APIManager.getInstance(getActivity());

		apiManager.listManicurist(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				showException(error);
				// A failed pull-up steps the counter back, so the next pull-up asks for that page again.
				if (mCurPager > 1) {
					mCurPager--;
				}
				lvManicurist.onRefreshComplete();
			}
		}, new Response.Listener<RequestListResult<Manicurist>>() {
			@Override
			public void onResponse(RequestListResult<Manicurist> response) {
				hideLoading();

				if (!hasError(response, false)) {
					// A first-page response empties the adapter before setData, so page 1 replaces
					// the earlier rows. Later pages leave the existing rows in place.
					if (mCurPager <= 1 && mAdapter != null) {
						mAdapter.removeData();
					}

					// The counter comes from the server's page, and the total from totalcount and
					// pagesize. Both feed the pull-up check and the mode choice below.
					mCurPager = response.page;
					mTotalPage = AndroidUtil.getTotalPage(response.totalcount, response.pagesize);

					List<Manicurist> manicuristList = response.content;
					if (mAdapter != null) {
						mAdapter.setData(manicuristList);
					}

					hideNoData();

					if (mAdapter.getCount() == 0) {

						showNoDataTips();
					} else {
						// On the last page pull-up is turned off; otherwise BOTH lets the user
						// pull up for the next page.
						if (mCurPager >= mTotalPage) {
							lvManicurist.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							lvManicurist.setMode(PullToRefreshBase.Mode.BOTH);
						}
					}
				}

				// This runs whether or not hasError flagged the response, so the refresh spinner
				// stops on every success callback.
				lvManicurist.onRefreshComplete();
			}
		});
	}

	@Override
	protected void updateData() {
		// Reloads from page 1 with the current sort and keyword, then calls the base updateData.
		mCurPager = 1;
		mAdapter.removeData();
		requestManicurstList();
		super.updateData();
	}

	@Override
	public void search() {
		mCurPager = 1;
		mAdapter.removeData();
		requestManicurstList();
	}
}
