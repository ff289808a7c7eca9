/*
 * Runs a keyword search over one of three kinds of results and shows them in a pull-to-refresh
 * list. The intent supplies the keyword and an AppointType code. findView creates only the adapter
 * for that kind, and requestSearchList picks the matching endpoint: products for 0, manicurists
 * for 1 and shops for 2. All three branches build the same kind of paged request. They share
 * mCurPager and mTotalPage, which the refresh listener and the response handlers update in turn.
 */
package com.beltavik.android.activity.appointment;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.adapter.ManicuristAdapter;
import com.beltavik.android.adapter.StoreAdapter;
import com.beltavik.android.adapter.WorksAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Manicurist;
import com.beltavik.android.pojo.Product;
import com.beltavik.android.pojo.Shop;
import com.beltavik.android.pojo.User;
import com.beltavik.android.util.AndroidUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Hashtable;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private PullToRefreshListView lvWorks;
    /**
     * At most one of these three adapters is created, chosen by appointType; the others stay null.
     */
    private WorksAdapter mAdapter;
    private StoreAdapter mStoreAdapter;
    private ManicuristAdapter mMnicuristAdapter;

    /**
     * Search text from the "SearchKeyWord" extra, sent as searchName.
     */
    private String keyword;
    /**
     * 0 means products, 1 manicurists and 2 shops; it is 0 when the extra is absent. Any other
     * value creates no adapter and sends no request.
     */
    private int appointType;

    /**
     * One-based page index. The server's reply overwrites it, and a failed later page steps it
     * back.
     */
    private int mCurPager = 1;
    /**
     * Total pages from the last reply; a pull-up sends a request only while mCurPager is below it.
     */
    private int mTotalPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(getString(R.string.main_title));
        keyword = getIntent().getStringExtra("SearchKeyWord");
        appointType = getIntent().getIntExtra("AppointType", 0);// 如果是 0 产品（返回
                                                                // 美甲）,1 美甲师,2
                                                                // 店
        findView();
        registerListener();
        requestSearchList();
    }

    private void findView() {
        lvWorks = (PullToRefreshListView) findViewById(R.id.lvWorks);
        // The adapter chosen here decides which removeData the pull-down calls and which adapter
        // each response fills.
        if (appointType == 0) {
            mAdapter = new WorksAdapter(this);
            lvWorks.setAdapter(mAdapter);
        } else if (appointType == 1) {
            mMnicuristAdapter = new ManicuristAdapter(this);
            lvWorks.setAdapter(mMnicuristAdapter);
        } else if (appointType == 2) {
            mStoreAdapter = new StoreAdapter(this);
            lvWorks.setAdapter(mStoreAdapter);
        }
    }

    private void registerListener() {
        lvWorks.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-down restarts from page one and clears the current kind's rows first.
                mCurPager = 1;
                if (null != mAdapter) {
                    mAdapter.removeData();
                } else if (null != mMnicuristAdapter) {
                    mMnicuristAdapter.removeData();
                } else if (null != mStoreAdapter) {
                    mStoreAdapter.removeData();
                }
                requestSearchList();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Past the last page, a pull-up sends nothing.
                if (mCurPager < mTotalPage) {
                    mCurPager++;
                    requestSearchList();
                }
            }
        });
    }

    /**
     * 按搜索类型请求搜索结果列表
     */
    private void requestSearchList() {
        if (appointType == 0) {
            // Each branch reads the saved user for weiUserId and sends the page, a page size of
            // 20, the keyword and a fixed SortType of 1.
            User user = SettingsManager.getUser();
            Hashtable<String, String> requestParams = new Hashtable<String, String>();
            requestParams.put("pageIndex", mCurPager + "");
            requestParams.put("pageSize", "20");
            requestParams.put("weiUserId", user.weiuserid);
            // Only the product search adds categorieId, fixed at "0".
            requestParams.put("categorieId", "0");
            requestParams.put("searchName", keyword);
            requestParams.put("SortType", "1");
            showLoading();
            APIManager apiManager = APIManager.getInstance(this);
            apiManager.listProduct(requestParams, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // The loading indicator is hidden and the refresh finished on error too, so
                    // the list can be pulled again; a failed pull-up goes back a page.
                    SearchActivity.this.hideLoading();
                    SearchActivity.this.showException(error);
                    if (mCurPager > 1) {
                        mCurPager--;
                    }
                    lvWorks.onRefreshComplete();
                }
            }, new Response.Listener<RequestListResult<Product>>() {

                @Override
                public void onResponse(RequestListResult<Product> response) {
                    SearchActivity.this.hideLoading();
                    // Here hasError receives false as its second argument, where the other
                    // appointment screens pass true.
                    if (!SearchActivity.this.hasError(response, false)) {
                        // The server's page number replaces mCurPager, and the total page count
                        // comes from totalcount and pagesize through AndroidUtil.
                        mCurPager = response.page;
                        mTotalPage = AndroidUtil.getTotalPage(
                                response.totalcount, response.pagesize);
                        List<Product> worksList = response.content;
                        // Each page's rows are handed to the adapter. A pull-down clears the
                        // adapter first; a pull-up does not.
                        if (null != mAdapter) {
                            mAdapter.setData(worksList);
                        }
                        hideNoData();
                        // No rows shows the no-data tip. Otherwise pull-up stays enabled only
                        // while pages remain: page 2 of 3 keeps BOTH, and page 3 of 3 switches to
                        // PULL_FROM_START.
                        if (mAdapter.getCount() == 0) {
                            showNoDataTips();
                        } else {
                            if (mCurPager >= mTotalPage) {
                                lvWorks.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                lvWorks.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                    }

                    // Runs for refused replies too, so the refresh header always stops.
                    lvWorks.onRefreshComplete();
                }
            });
        } else if (appointType == 1) {
            // The manicurist search sends the same parameters as the product search but without
            // categorieId, and its results fill mMnicuristAdapter.
            User user = SettingsManager.getUser();
            Hashtable<String, String> requestParams = new Hashtable<String, String>();
            requestParams.put("pageIndex", mCurPager + "");
            requestParams.put("pageSize", "20");
            requestParams.put("weiUserId", user.weiuserid);
            requestParams.put("searchName", keyword);
            requestParams.put("SortType", "1");
            showLoading();
            APIManager apiManager = APIManager.getInstance(this);
            apiManager.listManicurist(requestParams, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same error handling as the product branch: hide the loading indicator, show
                    // the error, step back a failed later page and end the refresh.
                    SearchActivity.this.hideLoading();
                    SearchActivity.this.showException(error);
                    if (mCurPager > 1) {
                        mCurPager--;
                    }
                    lvWorks.onRefreshComplete();
                }
            }, new Response.Listener<RequestListResult<Manicurist>>() {

                @Override
                public void onResponse(RequestListResult<Manicurist> response) {
                    SearchActivity.this.hideLoading();
                    if (!SearchActivity.this.hasError(response, false)) {
                        mCurPager = response.page;
                        mTotalPage = AndroidUtil.getTotalPage(
                                response.totalcount, response.pagesize);
                        List<Manicurist> worksList = response.content;
                        if (null != mMnicuristAdapter) {
                            mMnicuristAdapter.setData(worksList);
                        }
                        hideNoData();
                        // Same empty-list and mode handling as the product branch, applied to the
                        // manicurist adapter.
                        if (mMnicuristAdapter.getCount() == 0) {
                            showNoDataTips();
                        } else {
                            if (mCurPager >= mTotalPage) {
                                lvWorks.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                lvWorks.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                    }

                    lvWorks.onRefreshComplete();
                }
            });
        } else if (appointType == 2) {
            // The shop search sends the same parameters as the manicurist search, and its results
            // fill mStoreAdapter.
            User user = SettingsManager.getUser();
            Hashtable<String, String> requestParams = new Hashtable<String, String>();
            requestParams.put("pageIndex", mCurPager + "");
            requestParams.put("pageSize", "20");
            requestParams.put("weiUserId", user.weiuserid);
            requestParams.put("searchName", keyword);
            requestParams.put("SortType", "1");
            showLoading();
            APIManager apiManager = APIManager.getInstance(this);
            apiManager.listShop(requestParams, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Same error handling as the other two branches.
                    SearchActivity.this.hideLoading();
                    SearchActivity.this.showException(error);
                    if (mCurPager > 1) {
                        mCurPager--;
                    }
                    lvWorks.onRefreshComplete();
                }
            }, new Response.Listener<RequestListResult<Shop>>() {

                @Override
                public void onResponse(RequestListResult<Shop> response) {
                    SearchActivity.this.hideLoading();
                    if (!SearchActivity.this.hasError(response, false)) {
                        mCurPager = response.page;
                        mTotalPage = AndroidUtil.getTotalPage(
                                response.totalcount, response.pagesize);
                        List<Shop> shopList = response.content;
                        if (null != mStoreAdapter) {
                            mStoreAdapter.setData(shopList);
                        }
                        hideNoData();
                        // Same empty-list and mode handling, applied to the shop adapter.
                        if (mStoreAdapter.getCount() == 0) {
                            showNoDataTips();
                        } else {
                            if (mCurPager >= mTotalPage) {
                                lvWorks.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                lvWorks.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }
                    }

                    // Ends the refresh whether or not the reply was refused.
                    lvWorks.onRefreshComplete();
                }
            });
        }
    }

}
