/*
 * Lists shops page by page, twenty per request, with pull-down to reload from page one and pull-up
 * to load the next page while pages remain. mCurPager, mTotalPage and currentSort are shared by
 * every path: a reload, a sort change, a search or updateData resets to page one, clears the
 * adapter and calls requestStoreList. Each reply sets the current page and the page total, which
 * decide whether pull-up stays enabled. Tapping a row opens StoreDetailActivity with that Shop.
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
import com.beltavik.android.activity.appointment.StoreDetailActivity;
import com.beltavik.android.adapter.StoreAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.compoment.SortItem;
import com.beltavik.android.fragment.base.BaseFragment;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Shop;
import com.beltavik.android.pojo.User;
import com.beltavik.android.util.AndroidUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Hashtable;
import java.util.List;

public class StoreFragment extends BaseFragment implements SortItem.OnClickSortItemListener {
	private StoreAdapter mAdapter;
	private PullToRefreshListView lvStore;
	/**
	 * Page index starting at 1; after each reply it holds the page number the server reports.
	 */
	private int mCurPager = 1;
	private int mTotalPage;
	/**
	 * Sent as SortType; 1 until a sort is chosen, then derived from the sort item's tag in
	 * onSortUp or onSortDown.
	 */
	private int currentSort;
	private SortItem siLevel;

	@Override
	public void setContentView(LayoutInflater inflater, ViewGroup mLayerContextView) {
		View view = inflater.inflate(R.layout.fragment_store, mLayerContextView);
		findView(view);
		regsiterListener();
		setTabData();
		// The first page is requested as soon as the view is built, not on resume.
		requestStoreList();
	}

	private void findView(View view) {
		currentSort = 1;
		lvStore = (PullToRefreshListView) view.findViewById(R.id.lvStore);
		mAdapter = new StoreAdapter(this.getActivity());
		lvStore.setAdapter(mAdapter);
		siLevel = (SortItem) view.findViewById(R.id.siLevel);
		siLevel.setSelected(true);
	}

	private void regsiterListener() {
		lvStore.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurPager = 1;
				mAdapter.removeData();
				requestStoreList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up only advances while the current page is below the total; the reply
				// handler also turns pull-up off on the last page.
				if (mCurPager < mTotalPage) {
					mCurPager++;
					requestStoreList();
				}
			}
		});
		lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One is subtracted from the list position before reading the adapter, matching
				// the row offset of the pull-to-refresh list.
				Shop shop = (Shop) mAdapter.getItem(position - 1);

				Intent intent = new Intent();
				intent.setClass(getActivity(), StoreDetailActivity.class);
				intent.putExtra("DATA_STORE", shop);
				getActivity().startActivity(intent);
			}
		});
		siLevel.setOnClickSortItemListener(this);
	}

	private void setTabData() {
		// Tag 0 feeds the sort formulas below: sorting up gives 2, sorting down gives 1.
		siLevel.setTag(0);
		siLevel.setName(getString(R.string.manicurist_level));
	}

	@Override
	public void onSelect(int tag) {

	}

	@Override
	public void onSortUp(int tag) {
		// Up maps tag t to 2t + 2 and down maps it to 2t + 1; for tag 0 that is 2 and 1, so the
		// starting value 1 matches tag 0 sorted down.
		currentSort = tag * 2 + 2;
		mCurPager = 1;
		mAdapter.removeData();
		requestStoreList();
	}

	@Override
	public void onSortDown(int tag) {
		currentSort = tag * 2 + 1;
		mCurPager = 1;
		mAdapter.removeData();
		requestStoreList();
	}

	private void requestStoreList() {
		User user = SettingsManager.getUser();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("pageIndex", String.valueOf(mCurPager));
		parameters.put("pageSize", "20");
		// keyword, inherited from the base class, is sent as searchName with every page request.
		parameters.put("searchName", keyword);
		parameters.put("weiUserId", user.weiuserid);
		parameters.put("SortType", "" + currentSort);

		showLoading();
		APIManager apiManager = APIManager.getInstance(getActivity());
		apiManager.listShop(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				showException(error);
				// A failed pull-up steps the counter back, so the next pull-up asks for that page again.
				if (mCurPager > 1) {
					mCurPager--;
				}
				lvStore.onRefreshComplete();
			}
		}, new Response.Listener<RequestListResult<Shop>>() {
			@Override
			public void onResponse(RequestListResult<Shop> response) {
				hideLoading();
				lvStore.onRefreshComplete();
				if (hasError(response, false)) {
					return;
				}
				// On page one the adapter is cleared again before the new rows are set.
				if (mCurPager <= 1 && mAdapter != null) {
					mAdapter.removeData();
				}
				// The server's page number replaces the local counter, and the page total is
				// derived from totalcount and pagesize.
				mCurPager = response.page;
				mTotalPage = AndroidUtil.getTotalPage(response.totalcount, response.pagesize);
				List<Shop> shopList = response.content;
				if (mAdapter != null) {
					mAdapter.setData(shopList);
				}
				hideNoData();
				// An empty adapter shows the tip; otherwise pull-up is switched off on the last
				// page and enabled with BOTH while more pages remain.
				if (mAdapter.getCount() == 0) {
					showNoDataTips();
				} else if (mCurPager >= mTotalPage) {
					lvStore.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					lvStore.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		});
	}

	@Override
	protected void updateData() {
		mCurPager = 1;
		mAdapter.removeData();
		requestStoreList();
		// The reload is started before super.updateData runs.
		super.updateData();
	}

	@Override
	public void search() {
		// Restarts from page one using the current keyword and sort.
		mCurPager = 1;
		mAdapter.removeData();
		requestStoreList();
	}
}
