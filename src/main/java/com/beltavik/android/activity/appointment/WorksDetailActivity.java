/*
 * Shows one product's details and collects the choices needed to book it: a store, a manicurist
 * and a time slot. On start it reads product, shop and manicurist ids from the intent, requests
 * the product, and keeps the content hidden until the first reply. Store and manicurist choices
 * come back through onActivityResult. The time slot comes through a local broadcast, which
 * TimeReceiver handles. Every change goes through initData, which redraws the whole screen from
 * the current fields. Once all three choices exist, the appoint button passes them to
 * CreatOrderActivity. Ids given in the intent take priority over user choices and hide the
 * matching picker rows.
 */
package com.beltavik.android.activity.appointment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.compoment.CustomWebView;
import com.beltavik.android.compoment.OrderSelectItem;
import com.beltavik.android.pojo.Children;
import com.beltavik.android.pojo.Manicurist;
import com.beltavik.android.pojo.ProductDetail;
import com.beltavik.android.pojo.Shop;
import com.beltavik.android.util.AndroidUtil;
import com.beltavik.android.util.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.Hashtable;

public class WorksDetailActivity extends BaseActivity {
	public static final String DATA_PRODUCT = "DATA_PRODUCT";
	public static final String DATA_MANICURIST = "DATA_MANICURIST";
	public static final String DATA_SHOP = "DATA_SHOP";
	/**
	 * Ids from the intent. An empty shopid or manicuristid means the user must pick that value on
	 * this screen.
	 */
	private String productid;
	private String manicuristid;
	private String shopid;
	private ScrollView svInfo;
	//头图
	private ImageView ivIcon;
	private View vLine;
	//基本信息
	private TextView tvName;
	private TextView tvPrice;
	private CustomWebView wbDesc;
	//店铺
	private TextView tvMap;
	private LinearLayout llStoreInfo;
	private TextView tvAddress;
	private TextView tvPhone;
	//美甲师时间选择
	private OrderSelectItem vStore;
	private View vStoreLine;
	private OrderSelectItem vManicurist;
	private OrderSelectItem vTime;
	private Button btnAppoint;
	//选择的对象
	private Shop selectShop;
	private Manicurist selectManicurst;
	private Children selectTime;
	private int selectDateId;
	private String selectDateName, selectYearName;
	//返回对象
	private ProductDetail product;
	/**
	 * First entries of the product reply. The getters prefer these over the user choices when they
	 * are present.
	 */
	private ProductDetail shop;
	private ProductDetail manicurist;
	private LocalBroadcastManager localBroadcastManager;
	private TimeReceiver receiver;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_works_detail);
		setTitle(getString(R.string.main_title));
		productid = getIntent().getStringExtra(DATA_PRODUCT);
		manicuristid = getIntent().getStringExtra(DATA_MANICURIST);
		shopid = getIntent().getStringExtra(DATA_SHOP);
		findView();
		registerListener();
		initView();
		requestProductDetail();
		receiver = new TimeReceiver();
		IntentFilter filter = new IntentFilter();
		// Only this action reaches TimeReceiver. The receiver is registered with
		// LocalBroadcastManager, so it hears broadcasts from this app only, and onDestroy removes
		// it.
		filter.addAction("com.beltavik.changetime");
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(receiver, filter);
	}
	
	private void findView() {
		svInfo = (ScrollView) findViewById(R.id.svInfo);
		// Kept invisible, while still holding its layout space, until initData runs after the
		// first reply.
		svInfo.setVisibility(View.INVISIBLE);
		
		ivIcon = (ImageView) findViewById(R.id.ivIcon);
		vLine = findViewById(R.id.vLine);
		tvName = (TextView) findViewById(R.id.tvName);
		tvPrice = (TextView) findViewById(R.id.tvPrice);
		wbDesc = (CustomWebView) findViewById(R.id.wbDesc);
		
		tvMap = (TextView) findViewById(R.id.tvMap);
		llStoreInfo = (LinearLayout) findViewById(R.id.llStoreInfo);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		
		vStore = (OrderSelectItem) findViewById(R.id.vStore);
		vStoreLine = findViewById(R.id.vStoreLine);
		vManicurist = (OrderSelectItem) findViewById(R.id.vManicurist);
		vTime = (OrderSelectItem) findViewById(R.id.vTime);
		
		btnAppoint = (Button) findViewById(R.id.btnAppoint);
	}

	private void initView() {
		vStore.setSelectId(R.drawable.ic_store);
		vStore.setUnSelectId(R.drawable.ic_store_unselect);
		vStore.setName(getString(R.string.fill_store));
		
		vManicurist.setSelectId(R.drawable.ic_person);
		vManicurist.setUnSelectId(R.drawable.ic_person_unselect);
		vManicurist.setName(getString(R.string.fill_manicurist));
		
		vTime.setSelectId(R.drawable.ic_time);
		vTime.setUnSelectId(R.drawable.ic_time_unselect);
		vTime.setName(getString(R.string.fill_time));
	}
	
	private void registerListener() {
		setRightTxt("首页");
		setRightTxtOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMainActivity();
			}
		});
		btnAppoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in the order store, manicurist, time, and only the first missing
				// choice shows a toast.
				if(!hasShop()){
					ToastUtil.show(WorksDetailActivity.this, "请选择店铺");
				} else if(!hasManicurist()){
					ToastUtil.show(WorksDetailActivity.this, "请选择美甲师");
				} else if(!hadTime()){
					ToastUtil.show(WorksDetailActivity.this, "请选择预约时间");
				} else{
					Intent intent = new Intent();
					intent.setClass(WorksDetailActivity.this, CreatOrderActivity.class);
					intent.putExtra("ShopName", getShopName());
					intent.putExtra("ManicuristName", getManicuristName());
					intent.putExtra("ManicuristId", getManicurstId());
					intent.putExtra("ProductId", product.productid + "");
					intent.putExtra("ProductName", product.productname);
					intent.putExtra("ProductPrice", product.totalprice);
					intent.putExtra("MaxIntegral", product.maxintegration);
					// Joins year, date and slot text with no separator, the same string that
					// initData puts on the time row.
					intent.putExtra("DateName", 
							selectYearName + selectDateName + selectTime.text);
					intent.putExtra("TimeId", getTimeId());
					startActivity(intent);
				}
			}
		});
		tvMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getShopAddress();
				if(!TextUtils.isEmpty(url)){
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
				} else{
					ToastUtil.show(WorksDetailActivity.this, "地图地址不存在");
				}
			}
		});
		vStore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WorksDetailActivity.this, StoreListActivity.class);
				intent.putExtra("DATA_PRODUCT_ID", productid);
				// Request code 11 is not checked on return. onActivityResult tells replies apart
				// only by result code 20 or 21.
				startActivityForResult(intent, 10);
			}
		});
		vManicurist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A manicurist can be picked only after the store is known, because its id goes to
				// ManicuristListActivity.
				if(hasShop()){
					Intent intent = new Intent();
					intent.setClass(WorksDetailActivity.this, ManicuristListActivity.class);
					intent.putExtra("DATA_PRODUCT_ID", productid);
					intent.putExtra("DATA_SHOP_ID", getShopId());
					startActivityForResult(intent, 11);
				} else{
					ToastUtil.show(WorksDetailActivity.this, "请选择店铺");
				}
			}
		});
		vTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(hasManicurist()){
					Intent intent = new Intent();
					intent.setClass(WorksDetailActivity.this, TimePickActivity.class);
					intent.putExtra(TimePickActivity.DATA_MANICURIS_ID, getManicurstId());
					// This is a plain startActivity with no result. The chosen time comes back
					// through the local broadcast.
					startActivity(intent);
				} else{
					ToastUtil.show(WorksDetailActivity.this, "请选择美甲师");
				}
			}
		});
		tvPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, 
						Uri.parse("tel:" + getPhone()));
				startActivity(intent);
			}
		});
	}
	
	private void requestProductDetail(){
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("ProductId", productid);
		parameters.put("Shopid", shopid);
		parameters.put("DivisionId", manicuristid);
		showLoading();
		APIManager apiManager = APIManager.getInstance(this);
		apiManager.getProduct(parameters, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						WorksDetailActivity weakActivity = (WorksDetailActivity) weakThis.get();
						if(weakActivity != null){
							weakActivity.hideLoading();
							weakActivity.showException(error);
						}
					}
				}, new Response.Listener<RequestListResult<ProductDetail>>() {
					@Override
					public void onResponse(RequestListResult<ProductDetail> response) {
						WorksDetailActivity weakActivity = (WorksDetailActivity) weakThis.get();
						if(weakActivity != null){
							weakActivity.hideLoading();
							if(!weakActivity.hasError(response, true)){
								// For each list only the first element is used; an empty or null
								// list leaves the earlier value in place.
								if(response.content != null && response.content.size() > 0){
									product = response.content.get(0);
								}
								if(response.shop != null && response.shop.size() > 0){
									shop = response.shop.get(0);
								}
								// Both shop and Shop are read, and Shop wins when both have
								// entries because it is assigned last.
								if(response.Shop != null && response.Shop.size() > 0){
									shop = response.Shop.get(0);
								}
								if(response.division != null && response.division.size() > 0){
									manicurist = response.division.get(0);
								}
								initData();
							}
						}
					}
				});
	}
	
	private void initData(){
		svInfo.setVisibility(View.VISIBLE);
		if(product != null){
			// With no picture, both the image and its divider are hidden.
			if(TextUtils.isEmpty(product.pic)){
				ivIcon.setVisibility(View.GONE);
				vLine.setVisibility(View.GONE);
			} else{
				ivIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(
						product.pic, ivIcon, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}
							
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if(loadedImage != null){
									int width = AndroidUtil.getScreenWidth(WorksDetailActivity.this);
									// Scales the image to the full screen width while keeping its
									// aspect ratio: an 800x600 image on a 1080 px wide screen
									// gives scale 0.75 and a height of 810 px.
									float scale = (float)loadedImage.getHeight() / loadedImage.getWidth();
									int height = (int) (width * scale);
									LinearLayout.LayoutParams linearParams =
											(LinearLayout.LayoutParams) ivIcon.getLayoutParams();
									linearParams.height = height;
									linearParams.width = width;
									ivIcon.setLayoutParams(linearParams);
									ivIcon.setScaleType(ImageView.ScaleType.FIT_XY);
								}
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								
							}
						});
				vLine.setVisibility(View.VISIBLE);
			}
			tvName.setText(product.productname);
			// The cast drops the fraction, so 99.9 shows as ￥99.
			tvPrice.setText("￥" + (int) product.totalprice);
			wbDesc.getSettings().setDefaultTextEncodingName("UTF-8");  
			// Passing a charset in the MIME type, together with the default encoding, keeps
			// non-ASCII detail HTML from being garbled.
			wbDesc.loadData(product.detailinfo, "text/html; charset=UTF-8", null);
		}
		if(shop != null){
			tvMap.setVisibility(View.VISIBLE);
			llStoreInfo.setVisibility(View.VISIBLE);
			tvAddress.setText(shop.address);
			tvPhone.setText(shop.mobile);
		}
		// A store id from the intent hides the store picker until the user picks a store.
		if(!TextUtils.isEmpty(shopid) && selectShop == null){
			vStore.setVisibility(View.GONE);
			vStoreLine.setVisibility(View.GONE);
		} else{
			vStore.setVisibility(View.VISIBLE);
			vStoreLine.setVisibility(View.VISIBLE);
			if(selectShop != null){
				tvMap.setVisibility(View.VISIBLE);
				llStoreInfo.setVisibility(View.VISIBLE);
				tvAddress.setText(selectShop.address);
				tvPhone.setText(selectShop.mobile);
				vStore.setName(selectShop.shopname);
				vStore.setSelected(true);
			} else{
				vStore.setSelected(false);
			}
		}
		// A manicurist id from the intent also hides the store row, which overrides the store
		// branch above.
		if(!TextUtils.isEmpty(manicuristid) && selectManicurst == null){
			vManicurist.setVisibility(View.GONE);
			vStore.setVisibility(View.GONE);
			vStoreLine.setVisibility(View.GONE);
		} else{
			vManicurist.setVisibility(View.VISIBLE);
			if(selectManicurst != null){
				vManicurist.setSelected(true);
				vManicurist.setName(selectManicurst.guidename);
			} else{
				vManicurist.setSelected(false);
			}
		}
		// The time row counts as chosen only when the year, the date and the slot are all present.
		if(TextUtils.isEmpty(selectYearName)
				|| TextUtils.isEmpty(selectDateName)
				|| selectTime == null){
			vTime.setSelected(false);
		} else{
			vTime.setSelected(true);
			vTime.setName(selectYearName + selectDateName + selectTime.text);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Replies are told apart by result code (20 for a store, 21 for a manicurist), not by
		// request code. Any other code still causes a redraw.
		if(resultCode == 20){
			selectShop = (Shop) intent.getSerializableExtra("ShopData");
		} else if(resultCode == 21){
			selectManicurst = (Manicurist) intent.getSerializableExtra("ManicuristData");
		}
		initData();
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	private boolean hasShop(){
		// Needs both an id and a name. An id from the intent alone is not enough if no name can be
		// found.
		return !TextUtils.isEmpty(getShopId()) && !TextUtils.isEmpty(getShopName());
	}
	
	private boolean hasManicurist(){
		return !TextUtils.isEmpty(getManicurstId()) && !TextUtils.isEmpty(getManicuristName());
	}
	
	private boolean hadTime(){
		return selectTime != null;
	}
	
	private String getShopId(){
		// The intent id comes first; otherwise the picked store's id is used, and null when there
		// is none.
		return !TextUtils.isEmpty(shopid) ? shopid :
				(selectShop != null ? selectShop.shopid : null);
	}
	
	private String getShopAddress(){
		return shop != null ? shop.addrurl : 
			(selectShop != null ? selectShop.addrurl : null);
	}
	
	private String getShopName(){
		return shop != null ? shop.shopName : 
			(selectShop != null ? selectShop.shopname : null);
	}
	
	private String getManicurstId(){
		return !TextUtils.isEmpty(manicuristid) ? manicuristid :
			(selectManicurst != null ? selectManicurst.id + "" : null);
	}
	
	private String getManicuristName(){
		return manicurist != null ? manicurist.divisionname :
			(selectManicurst != null ? selectManicurst.guidename : null);
	}
	
	private String getPhone(){
		return shop != null ? shop.mobile :
			(selectShop != null ? selectShop.mobile : null);
	}
	private String getTimeId(){
		// Builds a key such as "time_2_15" for date index 2 and slot 15. It is null until a time
		// is received.
		return selectDateId >= 0 && selectTime != null ?
				"time_" + selectDateId + "_" + selectTime.timeid : null;
	}
	
	public class TimeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Replaces all four time fields at once and then redraws. A missing DateId becomes 0.
			selectTime = (Children) intent.getSerializableExtra("Time");
			selectDateId = intent.getIntExtra("DateId", 0);
			selectDateName = intent.getStringExtra("DateName");
			selectYearName = intent.getStringExtra("YearName");
			initData();
		}
	}
	
	@Override
	public void onDestroy() {
		if(receiver != null){
			// Unregisters before super.onDestroy, so no broadcast reaches initData after teardown
			// starts.
			localBroadcastManager.unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
}
