/*
 * Shows one manicurist passed in through the intent: their picture, name and shop, a paged list of
 * their works, and a row of guide labels. onCreate reads the manicurist, binds the views, wires
 * the listeners, names the sort tabs and fills the header, then sends the works request and the
 * label request. The works list shares mCurPager, mTotalPage and currentSort between the refresh
 * callbacks, the sort tabs and the response handlers. Every sort change or pull-down resets to
 * page one and clears the adapter before requesting again. A pull-up only advances while more
 * pages remain.
 */
package com.beltavik.android.activity.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.adapter.WorksAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.compoment.LabTextLayer;
import com.beltavik.android.compoment.SortItem;
import com.beltavik.android.pojo.GuideLab;
import com.beltavik.android.pojo.Manicurist;
import com.beltavik.android.pojo.Product;
import com.beltavik.android.pojo.Shop;
import com.beltavik.android.util.AndroidUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Hashtable;
import java.util.List;

public class ManicuristDetailActivity extends BaseActivity implements
        SortItem.OnClickSortItemListener {

    /**
     * Intent extra key under which the caller passes a serializable Manicurist; the key string is
     * used exactly as spelled here.
     */
    public static final String DATA_MANICUIST = "DATA_MANICUIST";

    private LinearLayout llParent;

    private NetworkImageView ivIcon;
    private TextView tvName;
    private TextView tvAddress;

    private LabTextLayer ltlManicurist;

    private SortItem siNews;
    private SortItem siPrice;
    /**
     * SortType value sent with the works request. It is derived from the tab tag: tag*2+1 for a
     * selection or a sort-down, and tag*2+2 for a sort-up.
     */
    private int currentSort;

    private PullToRefreshListView lvManicurist;
    private WorksAdapter mAdapter;

    /**
     * One-based page index sent with both requests. Each works response replaces it with the page
     * number it reports, and a failed later page steps it back.
     */
    private int mCurPager = 1;
    /**
     * Page count from the last works response; a pull-up only asks for another page while
     * mCurPager is below it.
     */
    private int mTotalPage;

    /**
     * Null when the extra is absent; then the header stays empty and neither request is sent.
     */
    private Manicurist manicurist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manicurist_detail);
        setTitle(getString(R.string.main_title));
        // Read before findView and the requests, because initData, requestWorksList and
        // requestLabList all depend on it.
        manicurist = (Manicurist) getIntent().getSerializableExtra(
                DATA_MANICUIST);
        // Views must be bound before registerListener attaches listeners to them and before
        // setTabData names the tabs.
        findView();
        registerListener();
        setTabData();
        initData();
        requestWorksList();
        requestLabList();
    }

    private void findView() {

        // Starts at 1, the value onSelect would derive for the price tab (tag 0), which matches
        // siPrice being preselected below.
        currentSort = 1;
        
        llParent= (LinearLayout) findViewById(R.id.llParent);
        
        ivIcon = (NetworkImageView) findViewById(R.id.ivIcon);
        ivIcon.setDefaultImageResId(R.drawable.ic_default);
        ivIcon.setErrorImageResId(R.drawable.ic_default);
        tvName = (TextView) findViewById(R.id.tvName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        ltlManicurist = (LabTextLayer) findViewById(R.id.ltlManicurist);

        lvManicurist = (PullToRefreshListView) findViewById(R.id.lvManicurist);
        mAdapter = new WorksAdapter(this);
        lvManicurist.setAdapter(mAdapter);

        siNews = (SortItem) findViewById(R.id.siNews);
        siPrice = (SortItem) findViewById(R.id.siPrice);
        siPrice.setSelected(true);

        // The right-hand text button is wired in registerListener to return to the main screen.
        setRightTxt("首页");
    }

    private void registerListener() {
        setRightTxtOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoMainActivity();
            }
        });

        lvManicurist
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // A pull-down restarts at page one and empties the adapter, so the reply
                        // replaces the list instead of following the old rows.
                        mCurPager = 1;
                        if (null != mAdapter) {
                            mAdapter.removeData();
                        }
                        requestWorksList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {
                        // Once the last page is loaded, no request is sent; the response handler
                        // turns pull-up off at that point by switching the list mode.
                        if (mCurPager < mTotalPage) {
                            mCurPager++;
                            requestWorksList();
                        }
                    }
                });
        tvAddress.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Builds a minimal Shop from the manicurist's shop id, turned into text, and the
                // shop name, then hands it to StoreDetailActivity under the "DATA_STORE" key.
                Shop shop=new Shop();
                shop.shopid=manicurist.shopid+"";
                shop.shopname=manicurist.shopname;
                
                Intent intent=new Intent();
                intent.setClass(ManicuristDetailActivity.this, StoreDetailActivity.class);
                intent.putExtra("DATA_STORE", shop);
                startActivity(intent);
                
            }
        });
        // Both tabs report back to this activity through onSelect, onSortUp and onSortDown.
        siNews.setOnClickSortItemListener(this);
        siPrice.setOnClickSortItemListener(this);
    }

    private void initData() {
        if (null != manicurist) {
            // The picture loads through the shared Volley image loader; the ic_default image set
            // in findView shows while it loads and if it fails.
            ivIcon.setImageUrl(manicurist.handpic, APIManager.getInstance(this)
                    .getImageLoader());
            tvName.setText(manicurist.divisionname);
            tvAddress.setText(manicurist.shopname);
        }
    }

    private void setTabData() {
        // The tags are the indices passed back to the listener: 0 for price and 1 for newest.
        // initTabView and the currentSort formulas rely on these values.
        siPrice.setTag(0);
        siNews.setTag(1);
        siNews.setName(getString(R.string.works_new));
        siPrice.setName(getString(R.string.works_price));
    }

    /**
     * Clears both tabs, then selects the one whose tag matches; any other index leaves both tabs
     * unselected.
     */
    private void initTabView(int current) {
        siNews.setSelected(false);
        siPrice.setSelected(false);
        if (current == 0) {
            siPrice.setSelected(true);
        } else if (current == 1) {
            siNews.setSelected(true);
        }
    }

    @Override
    public void onSelect(int current) {
        initTabView(current);
        // Example: choosing the newest tab (tag 1) gives 1*2+1 = 3, and choosing the price tab
        // gives 0*2+1 = 1.
        currentSort = current * 2 + 1;
        mCurPager = 1;
        if (null != mAdapter) {
            mAdapter.removeData();
        }
        requestWorksList();
    }

    @Override
    public void onSortUp(int current) {
        // A sort-up uses the even value of the tab's pair: price gives 2 and newest gives 4. The
        // tab highlight is not changed here.
        currentSort = current * 2 + 2;
        mCurPager = 1;
        if (null != mAdapter) {
            mAdapter.removeData();
        }
        requestWorksList();
    }

    @Override
    public void onSortDown(int current) {
        // A sort-down gives the same odd value as a selection: 1 for price and 3 for newest.
        currentSort = current * 2 + 1;
        mCurPager = 1;
        if (null != mAdapter) {
            mAdapter.removeData();
        }
        requestWorksList();
    }

    /**
     * 请求作品列表
     */
    private void requestWorksList() {
        // Sends pageIndex, a fixed pageSize of 20, the manicurist's divisionid and the current
        // SortType.
        if (null != manicurist) {
            Hashtable<String, String> requestParams = new Hashtable<String, String>();
            requestParams.put("pageIndex", mCurPager + "");
            requestParams.put("pageSize", "20");
            requestParams.put("DivisionId", manicurist.divisionid);
            requestParams.put("SortType", "" + currentSort);
            showLoading();
            APIManager apiManager = APIManager.getInstance(this);
            apiManager.listProductByManicurist(requestParams,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The callbacks act only while weakThis still yields this activity.
                            ManicuristDetailActivity weakActivity = (ManicuristDetailActivity) weakThis
                                    .get();
                            if (null != weakActivity) {
                                weakActivity.hideLoading();
                                weakActivity.showException(error);
                                // A failed pull-up steps the counter back, so the next pull-up asks
                                // for that page again.
                                if (mCurPager > 1) {
                                    mCurPager--;
                                }
                                lvManicurist.onRefreshComplete();
                            }
                        }
                    }, new Response.Listener<RequestListResult<Product>>() {

                        @Override
                        public void onResponse(
                                RequestListResult<Product> response) {
                            ManicuristDetailActivity weakActivity = (ManicuristDetailActivity) weakThis
                                    .get();
                            if (null != weakActivity) {
                                weakActivity.hideLoading();
                                if (!weakActivity.hasError(response, true)) {
                                    // A first-page reply empties the adapter before adding rows,
                                    // so page one never lands after leftover rows.
                                    if (mCurPager <= 1) {
                                        if (null != mAdapter) {
                                            mAdapter.removeData();
                                        }
                                    }
                                    // The page number comes from the server's reply; the total
                                    // page count is derived from totalcount and pagesize through
                                    // AndroidUtil.
                                    mCurPager = response.page;
                                    mTotalPage = AndroidUtil.getTotalPage(
                                            response.totalcount,
                                            response.pagesize);
                                    List<Product> worksList = response.content;
                                    if (null != mAdapter) {
                                        // The adapter receives the manicurist together with the
                                        // works, before setData.
                                        mAdapter.setManicurist(manicurist);
                                        mAdapter.setData(worksList);
                                    }
                                    hideNoData();
                                    // An empty list shows the no-data tip. Otherwise pull-up is
                                    // offered only while pages remain: on page 2 of 3 the mode is
                                    // BOTH, and on page 3 of 3 it is PULL_FROM_START.
                                    if (mAdapter.getCount() == 0) {
                                        showNoDataTips();
                                    } else {
                                        if (mCurPager >= mTotalPage) {
                                            lvManicurist
                                                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                        } else {
                                            lvManicurist
                                                    .setMode(PullToRefreshBase.Mode.BOTH);
                                        }
                                    }
                                }

                                // Must be called on every response, refused ones too, or the
                                // pull-to-refresh header keeps spinning.
                                lvManicurist.onRefreshComplete();
                            }
                        }
                    });
        }
    }
    
    /**
     * 
     * 请求引导语列表
     */
    private void requestLabList() {
        // Uses the same mCurPager as the works list, which is 1 when called from onCreate, and
        // sends no SortType.
        if (null != manicurist) {
            Hashtable<String, String> requestParams = new Hashtable<String, String>();
            requestParams.put("pageIndex", mCurPager + "");
            requestParams.put("pageSize", "20");
            requestParams.put("DivisionId", manicurist.divisionid);
            showLoading();
            APIManager apiManager = APIManager.getInstance(this);
            apiManager.listGuideLab(requestParams,
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ManicuristDetailActivity weakActivity = (ManicuristDetailActivity) weakThis
                                    .get();
                            if (null != weakActivity) {
                                weakActivity.hideLoading();
                                weakActivity.showException(error);
                            }
                        }
                    }, new Response.Listener<RequestListResult<GuideLab>>() {

                        @Override
                        public void onResponse(
                                final RequestListResult<GuideLab> response) {
                            ManicuristDetailActivity weakActivity = (ManicuristDetailActivity) weakThis
                                    .get();
                            if (null != weakActivity) {
                                weakActivity.hideLoading();
                                if (!weakActivity.hasError(response, true)) {
                                    // The labels from the reply go to the label layer, which is
                                    // kept invisible and made visible 50 ms later. At that moment
                                    // an empty View is also appended to llParent, once for each
                                    // successful reply.
                                    ltlManicurist
                                    .setHotKey(response.content);
                                    ltlManicurist.setVisibility(View.INVISIBLE);
                                    ltlManicurist.postDelayed(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            ltlManicurist.setVisibility(View.VISIBLE);
                                            View view=new View(ManicuristDetailActivity.this);
                                            llParent.addView(view);
                                        }
                                    }, 50);
                                }
                            }
                        }
                    });
        }
    }
}
