/*
 * Lists the shops that offer a given product and hands the tapped shop back to the screen that
 * opened this one. onCreate reads the product id from the intent and sets up the list and its
 * listeners. It then requests the shops for that product together with the saved user's weiuserid.
 */
package com.beltavik.android.activity.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.adapter.StoreListAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Shop;
import com.beltavik.android.pojo.User;

import java.util.Hashtable;
import java.util.List;

public class StoreListActivity extends BaseActivity {

	private ListView lvStore;
	private StoreListAdapter adapter;
	private String productid;
	/**
	 * Intent extra key for the product id; when it is missing or empty, requestShopList sends
	 * nothing and the list stays empty.
	 */
	public static final String DATA_PRODUCT_ID = "DATA_PRODUCT_ID";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_list);
		setTitle("店铺预约");
		productid = getIntent().getStringExtra(DATA_PRODUCT_ID);
		findView();
		registerListener();
		initView();
		requestShopList();
	}
	
	private void initView(){
		
	}
	
	private void findView() {
		lvStore = (ListView) findViewById(R.id.lvStore);
		adapter = new StoreListAdapter(this);
		lvStore.setAdapter(adapter);
	}
	
	private void registerListener(){
		// The right-hand title text jumps to the main screen instead of choosing a shop.
		setRightTxt("首页");
		setRightTxtOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoMainActivity();
			}
		});
		
		lvStore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped Shop goes back under the key "ShopData" with result code 20, not
				// RESULT_OK, so the caller must check for 20; finish then returns to it.
				Shop shop = (Shop) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("ShopData", shop);
				setResult(20, intent);
				finish();
			}
		});
	}
	
	private void requestShopList(){
		if(!TextUtils.isEmpty(productid)){
			User user = SettingsManager.getUser();
			Hashtable<String, String> parameters = new Hashtable<String, String>();
			// A saved user is required here; its weiuserid is sent along with the product id.
			parameters.put("weiUserId", user.weiuserid);
			parameters.put("ProductId","" + productid);
			showLoading();
			APIManager apiManager = APIManager.getInstance(this);
			apiManager.getShopsByProduct(parameters, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					StoreListActivity activity = (StoreListActivity) weakThis.get();
					if (activity != null) {
						activity.hideLoading();
						activity.showException(error);
					}
				}
			}, new Response.Listener<RequestListResult<Shop>>() {

				@Override
				public void onResponse(RequestListResult<Shop> response) {
					StoreListActivity activity = (StoreListActivity) weakThis.get();
					if (activity != null) {
						activity.hideLoading();
						if(!activity.hasError(response, true)){
							List<Shop> shopList = response.content;
							if(adapter != null){
								// The reply's list reaches the adapter only when the reply has no
								// error; after an error reply the adapter is left as it was.
								adapter.setData(shopList);
							}
						}
					}
				}
			});
		}
	}
}
