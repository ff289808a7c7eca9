/*
 * Shows one shop: a header with picture, name, address and phone, a collapsible introduction with
 * pictures, and a paged, sortable list of its works. When a shop is present, the Shop passed in
 * the intent fills the header at once, and the works and the introduction are requested right
 * away. A second later the shop is fetched again and its data replaces the header. The two
 * SortItem tabs and the pull-to-refresh list share currentSort, mCurPager and mTotalPage. Every
 * sort change or pull-down resets to page 1 and clears the adapter, while a pull-up asks for the
 * next page only while pages remain.
 */
package com.beltavik.android.activity.appointment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.adapter.IntroductAdapter;
import com.beltavik.android.adapter.WorksAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.api.RequestResult;
import com.beltavik.android.compoment.IntroductHeader;
import com.beltavik.android.compoment.SortItem;
import com.beltavik.android.pojo.Introduce;
import com.beltavik.android.pojo.Product;
import com.beltavik.android.pojo.Shop;
import com.beltavik.android.util.AndroidUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class StoreDetailActivity extends BaseActivity implements SortItem.OnClickSortItemListener {
	private WorksAdapter mAdapter;
	private PullToRefreshListView lvStore;
	private NetworkImageView ivIcon;
	private TextView tvName,tvPhone,tvAddress;
	private SortItem siPrice;
	private SortItem siNews;
	private LinearLayout llIntroduct;
	private ImageView ivArrow;
	private ListView lvIntroduct;
	private IntroductAdapter introductAdapter;
	private IntroductHeader introductHeader;
	
	/**
	 * Intent extra key for the Shop to show. Without it shop stays null, and neither the header
	 * nor any request about the shop is run.
	 */
	public static final String DATA_STORE = "DATA_STORE";
	private Shop shop;
	/**
	 * Sort type sent as SortType. Per the formulas in onSelect, onSortUp and onSortDown, 1 and 2
	 * are the price tab sorted down and up, and 3 and 4 are the new tab sorted down and up.
	 */
	private int currentSort;
	/**
	 * Page last requested or loaded, starting at 1; the success callback overwrites it with the
	 * page the server reports.
	 */
	private int mCurPager = 1;
	/**
	 * Total pages from the last successful reply; it stays 0 until then, so a pull-up before the
	 * first page arrives does nothing.
	 */
	private int mTotalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_detail);
		setTitle(getString(R.string.main_title));
		shop = (Shop) getIntent().getSerializableExtra(DATA_STORE);
		// findView must run first, because the later steps use the views it looks up.
		findView();
		registerListener();
		setTabData();
		initData();		
		requestWorksList();		
		
		if(shop != null){
			requestIntroduct(shop.shopid);
			// Runs requestShop a second later through tvName's handler, after the header was
			// filled from the intent's Shop; the reply then replaces that data.
			tvName.postDelayed(new Runnable() {
				@Override
				public void run() {
					requestShop(shop.shopid);
				}
			}, 1000);			
		}
	}
		
	private void findView(){
		// Starts on the price tab sorted down, which matches siPrice being selected below.
		currentSort = 1;
		ivIcon = (NetworkImageView) findViewById(R.id.ivIcon);
		ivIcon.setDefaultImageResId(R.drawable.ic_default);
		ivIcon.setErrorImageResId(R.drawable.ic_default);
		tvName = (TextView) findViewById(R.id.tvName);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		lvStore = (PullToRefreshListView) findViewById(R.id.lvStore);
		mAdapter = new WorksAdapter(this);
		lvStore.setAdapter(mAdapter);
		
		siNews = (SortItem) findViewById(R.id.siNews);
		siPrice = (SortItem) findViewById(R.id.siPrice);
		siPrice.setSelected(true);
		
		llIntroduct = (LinearLayout) findViewById(R.id.llIntroduct);
		ivArrow = (ImageView) findViewById(R.id.ivArrow);
		lvIntroduct = (ListView) findViewById(R.id.lvIntroduct);
		introductHeader = new IntroductHeader(this);
		lvIntroduct.addHeaderView(introductHeader);
		introductAdapter = new IntroductAdapter(this);
		lvIntroduct.setAdapter(introductAdapter);
	}
	
	private void registerListener(){
		setRightTxt("首页");
		setRightTxtOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMainActivity();
			}
		});

		lvStore.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Back to page 1 with the adapter emptied, so the list starts empty before page 1
				// arrives.
				mCurPager = 1;
				if (mAdapter != null) {
					mAdapter.removeData();
				}
				requestWorksList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Another page is requested only while pages remain; on the last page the success
				// handler has already turned pull-up off.
				if (mCurPager < mTotalPage) {
					mCurPager++;
					requestWorksList();
				}
			}

		});
		
		siNews.setOnClickSortItemListener(this);
		siPrice.setOnClickSortItemListener(this);
		
		tvPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(shop != null){
					// ACTION_DIAL opens the dialer with the number filled in and does not place
					// the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shop.mobile)); 
	                startActivity(intent);					
				}
			}
		});
		
		llIntroduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selected state of llIntroduct is the only record of whether the introduction
				// is open; initIntroductView reads it back.
				llIntroduct.setSelected(!llIntroduct.isSelected());
				initIntroductView();
			}
		});
	}
	
	private void initData() {		
		if (shop != null) {
			ivIcon.setImageUrl(shop.handpic, APIManager.getInstance(this).getImageLoader());
			tvName.setText(shop.shopname);
			tvAddress.setText(shop.address);
			tvPhone.setText(shop.mobile);
		}
	}
	
	/**
	 * 初始化店铺介绍ListView
	 */
	private void initIntroductView(){
		if(llIntroduct.isSelected()){
			ivArrow.setImageResource(R.drawable.ic_arrow_up);
			lvIntroduct.setVisibility(View.VISIBLE);
		}else{
			ivArrow.setImageResource(R.drawable.ic_arrow_down);
			lvIntroduct.setVisibility(View.GONE);
		}
	}
	
	private void setTabData(){
		// Tags 0 and 1 are the same indexes that initTabView and the currentSort formulas use.
		siPrice.setTag(0);
		siNews.setTag(1);
		
		siNews.setName(getString(R.string.works_new));
		siPrice.setName(getString(R.string.works_price));
	}
	
	// tab切换之后，刷新选中状态
	// 参数index：0：价格排序；1：新品排序
			
	private void initTabView(int index){
		siNews.setSelected(false);
		siPrice.setSelected(false);
		if(index == 0){
			siPrice.setSelected(true);
		}else if(index == 1){
			siNews.setSelected(true);
		}
	}
			
	@Override
	public void onSelect(int tabIndex) {
		initTabView(tabIndex);
		// Selecting a tab sorts down: price gives 0*2+1 = 1, and new gives 1*2+1 = 3.
		currentSort = tabIndex * 2 + 1;
		// 获取数据
		mCurPager = 1;
		if (mAdapter != null) {
			mAdapter.removeData();
		}
		requestWorksList();
	}
	
	@Override
	public void onSortUp(int tabIndex) {
		// Up sorts are the even values: price gives 2, and new gives 4.
		currentSort = tabIndex * 2 + 2;
		mCurPager = 1;
		if (mAdapter != null) {
			mAdapter.removeData();
		}
		requestWorksList();
	}

	@Override
	public void onSortDown(int tabIndex) {
		currentSort = tabIndex * 2 + 1;
		mCurPager = 1;
		if (mAdapter != null) {
			mAdapter.removeData();
		}
		requestWorksList();
	}
			
	/**
	 * 请求作品列表
	 */
	private void requestWorksList(){
		if(shop != null){
			Hashtable<String, String> parameters = new Hashtable<String, String>();			
			// pageIndex is the current counter and pageSize is fixed at 20; without a shop no
			// request is sent.
			parameters.put("pageIndex", "" + mCurPager);
			parameters.put("pageSize", "20");
			parameters.put("ShopId", shop.shopid);
			parameters.put("SortType", "" + currentSort);
			
			showLoading();
			APIManager apiManager = APIManager.getInstance(this);
			apiManager.getProductByShop(parameters, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					StoreDetailActivity activity = (StoreDetailActivity) weakThis.get();
					if (activity != null) {
						activity.hideLoading();
						activity.showException(error);
						// A failed pull-up steps the counter back, so the next pull-up asks for that page again.
						if (mCurPager > 1) {
							mCurPager--;
						}
						lvStore.onRefreshComplete();
					}
				}
			}, new Response.Listener<RequestListResult<Product>>() {
				@Override
				public void onResponse(RequestListResult<Product> response) {
					StoreDetailActivity activity = (StoreDetailActivity) weakThis.get();
					if (activity != null) {
						activity.hideLoading();
						if (!activity.hasError(response, true)) {
							// A reply for page 1 removes any rows left from before it, while
							// replies for later pages keep them.
							if(mCurPager <= 1){
								if(mAdapter != null){
									mAdapter.removeData();
								}
							}
									
							// Both counters come from the reply: mCurPager takes the server's
							// page, and mTotalPage is computed from its total count and page size.
							mCurPager = response.page;
							mTotalPage = AndroidUtil.getTotalPage(response.totalcount, response.pagesize);
							List<Product> productList = response.content;
							if (mAdapter != null) {
								mAdapter.setShop(shop);
								mAdapter.setData(productList);
							}
							hideNoData();
							// The pull mode changes only when there are rows. For example, page 3
							// of 3 gives PULL_FROM_START, so pull-up stops, while page 2 of 3
							// gives BOTH.
							if (mAdapter.getCount() != 0) {
								if (mCurPager >= mTotalPage) {
									lvStore.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								} else {
									lvStore.setMode(PullToRefreshBase.Mode.BOTH);
								}
							}
						}
						// Runs for good and error replies alike, so the pull indicator always
						// stops.
						lvStore.onRefreshComplete();
					}
				}
			});
		}
	}
			
	/**
	 * 获取店铺基本信息
	 */
	private void requestShop(String Shopid){
		if (!TextUtils.isEmpty(Shopid)){
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("Shopid", Shopid);
			APIManager apiManager = APIManager.getInstance(this);
			apiManager.getShop(parameters, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					StoreDetailActivity activity = (StoreDetailActivity) weakThis.get();
					if (activity != null) {
						activity.showException(error);
					}
				}
			}, new Response.Listener<RequestListResult<Shop>>() {
				@Override
				public void onResponse(RequestListResult<Shop> response) {
					StoreDetailActivity activity = (StoreDetailActivity) weakThis.get();
					if (activity != null) {
						activity.hideLoading();
						// Only the first shop in the reply is used; an empty list keeps the shop
						// from the intent.
						if (!activity.hasError(response, true)) {
							List<Shop> shopList = response.content;
							if(shopList != null && shopList.size() > 0){
								// Replacing the field also changes the number the phone button
								// dials and the ShopId that later works requests send.
								shop = shopList.get(0);
								initData();
							}
						}
					}
				}
			});			
		}		
	}
	
	/**
	 * 获取公司简介
	 */
	private void requestIntroduct(String shopId){
		if(!TextUtils.isEmpty(shopId)){			
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			parameters.put("ShopId", shopId);
			showLoading();
			APIManager apiManager = APIManager.getInstance(this);
			apiManager.getIntroduct(parameters, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					StoreDetailActivity activity = (StoreDetailActivity) weakThis.get();
					if (activity != null) {
						hideLoading();
						activity.showException(error);
					}
				}
			}, new Response.Listener<RequestResult<Introduce>>() {
				@Override
				public void onResponse(RequestResult<Introduce> response) {
					StoreDetailActivity activity = (StoreDetailActivity) weakThis.get();
					hideLoading();
					if (activity != null) {
						activity.hideLoading();
						if (!activity.hasError(response, true)) {
							Introduce introduct = response.content;
							if(introduct != null){
								// The text goes to the list header, and the non-empty pictures
								// become the list rows.
								introductHeader.setDesc(introduct.text);
								introductAdapter.setData(getPicList(response.content));
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * Collects pic1 to pic5 in order, skipping empty ones; for example, if only pic1 and pic3 are
	 * set the result is [pic1, pic3]. A null Introduce gives null, not an empty list.
	 */
	private List<String> getPicList(Introduce introduct){
		if(introduct == null){
			return null;
		}else{
			List<String> picList = new ArrayList<String>();
			if(!TextUtils.isEmpty(introduct.pic1)){
				picList.add(introduct.pic1);
			}
			if(!TextUtils.isEmpty(introduct.pic2)){
				picList.add(introduct.pic2);
			}
			if(!TextUtils.isEmpty(introduct.pic3)){
				picList.add(introduct.pic3);
			}
			if(!TextUtils.isEmpty(introduct.pic4)){
				picList.add(introduct.pic4);
			}
			if(!TextUtils.isEmpty(introduct.pic5)){
				picList.add(introduct.pic5);
			}			
			return picList;
		}
	}
}
