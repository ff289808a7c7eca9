/*
 * Shows a paged, pull-to-refresh list of products from the server, filtered by a style category
 * and a price category and ordered by one of three sort tabs. A tab, sort direction, filter,
 * search or data update resets the page counter to 1, clears the adapter and calls
 * requestWorksList. That request is built from the shared fields mCurPager, currentSort,
 * currentStyle and currentPrice, plus the inherited keyword. The response stores the server's page
 * and page count, hands the rows to the adapter and lets the list either pull up for the next page
 * or only pull down. The popup opened from the style text passes the chosen type to the hosting
 * activity's slide menu.
 */
package com.beltavik.android.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.appointment.AppointActivity;
import com.beltavik.android.adapter.WorksAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.compoment.CustomPopView;
import com.beltavik.android.compoment.SortItem;
import com.beltavik.android.fragment.base.BaseFragment;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Category;
import com.beltavik.android.pojo.Product;
import com.beltavik.android.pojo.User;
import com.beltavik.android.util.AndroidUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Hashtable;
import java.util.List;

public class WorksFragment extends BaseFragment implements SortItem.OnClickSortItemListener {

	private PullToRefreshListView lvWorks;
	private WorksAdapter mAdapter;
	private SortItem siNews, siPrice, siSales;
	private PopupWindow popWindow;
	private CustomPopView popView;
	private TextView tvMore;
	private Category currentStyle, currentPrice;
	/**
	 * Sort code sent as SortType: the tab index times two, plus 1 for the default or down order
	 * and plus 2 for up; the price tab (1) gives 3 down and 4 up.
	 */
	private int currentSort;
	/**
	 * mCurPager is 1-based and is the page last requested or loaded; mTotalPage comes from the
	 * last successful response and stays 0 until one arrives.
	 */
	private int mCurPager = 1, mTotalPage;
	
	@Override
	public void setContentView(LayoutInflater inflater,
			ViewGroup mLayerContextView) {
		View view = inflater.inflate(R.layout.fragment_works, mLayerContextView);

		findView(view);// 初始化控件
		regsiterListener();
		setTabData();
	}

	/**
	 * 初始化控件
	 * @param view
	 */
	private void findView(View view) {
		// Code 1 matches the news tab (index 0) being selected further down.
		currentSort = 1;
		keyword = "";
		lvWorks = (PullToRefreshListView) view.findViewById(R.id.lvWorks);
		lvWorks.getRefreshableView().setSelector(R.color.transparent);
		mAdapter = new WorksAdapter(getActivity());
		lvWorks.setAdapter(mAdapter);
		popView = new CustomPopView(getActivity());
		popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(true);
		popWindow.setFocusable(true);
		
		siNews = (SortItem) view.findViewById(R.id.siNews);
		siNews.setSelected(true);
		siPrice = (SortItem) view.findViewById(R.id.siPrice);
		siSales = (SortItem) view.findViewById(R.id.siSales);
		tvMore = (TextView) view.findViewById(R.id.tvStyle);
	}
	
	/**
	 * 控件注册监听器
	 */
	private void regsiterListener() {
		lvWorks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page one and clears the shown rows before the request.
				mCurPager = 1;
				mAdapter.removeData();
				requestWorksList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up requests only while pages remain; onResponse switches off pull-up once
				// the last page is loaded.
				if (mCurPager < mTotalPage) {
					mCurPager += 1;
					requestWorksList();
				}
			}
		});
		
		tvMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is shifted 32dp to the left of the text's left edge.
				int width = AndroidUtil.dip2px(getActivity(), 32f);
				popWindow.showAsDropDown(tvMore, -width, 0);
			}
		});
		
		siNews.setOnClickSortItemListener(this);
		siPrice.setOnClickSortItemListener(this);
		siSales.setOnClickSortItemListener(this);
		
		popView.setOnClickItemInfoListener(new CustomPopView.OnClickItemInfoListener() {
			
			@Override
			public void clickInfo(int type) {
				// The cast requires the fragment to be hosted by AppointActivity; any other host
				// throws ClassCastException here.
				popWindow.dismiss();
				((AppointActivity)getActivity()).showSlidMenu(type);
			}
		});
	}

	private void setTabData() {
		// The tags are the tab indices 0 to 2 that initTabView and the sort-code formula use.
		siNews.setTag(0);
		siPrice.setTag(1);
		siSales.setTag(2);

		siNews.setName(getString(R.string.works_new));
		siPrice.setName(getString(R.string.works_price));
		siSales.setName(getString(R.string.works_sales));
	}

	/**
	 * Clears all three tabs, then selects the matching one; an index outside 0 to 2 leaves no tab
	 * selected.
	 */
	private void initTabView(int index) {
		siNews.setSelected(false);
		siPrice.setSelected(false);
		siSales.setSelected(false);

		if (index == 0) {
			siNews.setSelected(true);
		} else if (index == 1) {
			siPrice.setSelected(true);
		} else if (index == 2) {
			siSales.setSelected(true);
		}
	}

	@Override
	public void onSelect(int tabIndex) {
		initTabView(tabIndex);
		// Selecting a tab always starts with its odd code, the same as sorting down; the sales tab
		// (2) gives 5.
		currentSort = tabIndex * 2 + 1;
		mCurPager = 1;
		mAdapter.removeData();
		requestWorksList();
	}

	@Override
	public void onSortUp(int tabIndex) {
		// Up gives the even codes: news 2, price 4, sales 6.
		currentSort = tabIndex * 2 + 2;
		mCurPager = 1;
		mAdapter.removeData();
		requestWorksList();
	}

	@Override
	public void onSortDown(int tabIndex) {
		currentSort = tabIndex * 2 + 1;
		mCurPager = 1;
		mAdapter.removeData();
		requestWorksList();
	}

	/**
	 * Type 0 replaces the style filter and any other type replaces the price filter; a null
	 * category makes requestWorksList send "0" for it. mAdapter is null until findView runs, hence
	 * the check.
	 */
	public void changeStyle(Category c, int type) {
		if (type == 0)
			currentStyle = c;
		else
			currentPrice = c;

		mCurPager = 1;

		if (mAdapter != null)
			mAdapter.removeData();

		requestWorksList();
	}

	/**
	 * 请求产品列表
	 */
	private void requestWorksList() {
		// "0" is sent for a filter that has not been chosen.
		String categoryId = "0", priceId = "0";
		if (currentStyle != null) {
			categoryId = currentStyle.categorieId;
		}
		if (currentPrice != null) {
			priceId = String.valueOf(currentPrice.id);
		}
		// A stored user is required, because weiuserid is read from it without a check.
		User user = SettingsManager.getUser();
		
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("pageIndex", String.valueOf(mCurPager));
		parameters.put("pageSize", "20");
		parameters.put("weiUserId", user.weiuserid);
		parameters.put("categorieId", categoryId);
		parameters.put("categoriesprice", priceId);
		parameters.put("searchName", keyword);
		parameters.put("SortType", "" + currentSort);

		showLoading();
		APIManager apiManager = APIManager.getInstance(getActivity());
		apiManager.listProduct(parameters, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				showException(error);
				// A failed pull-up steps the counter back, so the next pull-up asks for that page again.
				if (mCurPager > 1) {
					mCurPager--;
				}
				lvWorks.onRefreshComplete();
			}
		}, new Response.Listener<RequestListResult<Product>>() {
			
			@Override
			public void onResponse(RequestListResult<Product> result) {
				hideLoading();
				if (lvWorks == null)
					return;
				
				lvWorks.onRefreshComplete();
				if (hasError(result, false)) {
					return;
				}
				
				// On page one the rows are cleared again, so this response replaces anything added
				// since the request was sent.
				if (mCurPager <= 1 && mAdapter != null) {
					mAdapter.removeData();
				}
				// The server's page number overrides the local counter, and the page count is
				// derived from totalcount and pagesize.
				mCurPager = result.page;
				mTotalPage = AndroidUtil.getTotalPage(result.totalcount, result.pagesize);
				
				List<Product> datas = result.content;
				if (mAdapter != null)
					mAdapter.setData(datas);
				
				hideNoData();
				// An empty adapter shows the no-data tip. When the page reaches the total, say
				// page 3 of 3, only pull-down stays enabled; otherwise both directions work.
				if (mAdapter.getCount() == 0) {
					showNoDataTips();
				} else if (mCurPager >= mTotalPage) {
					lvWorks.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					lvWorks.setMode(PullToRefreshBase.Mode.BOTH);
				}
			}
		});
	}
	
	/**
	 * Reloads from page one; BaseFragment.onResume calls this when the user's addressId has
	 * changed.
	 */
	@Override
	protected void updateData() {
		mCurPager = 1;
		mAdapter.removeData();
		requestWorksList();
		super.updateData();
	}

	/**
	 * Reruns the query from page one with the current keyword, which setKeyword sets.
	 */
	@Override
	public void search() {
		mCurPager = 1;
		mAdapter.removeData();
		requestWorksList();
	}
}
