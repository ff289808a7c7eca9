/*
 * Shows the selectable areas in an expandable list and saves the user's choice to the server.
 * onCreate inflates the layout and, through findView, attaches the adapter, starts the area
 * request and, when a user is saved, calls requestUpdateUser. When the area list arrives, initData
 * fills the adapter and opens every group. requestSetArea sends the chosen area, stores its id and
 * name in the saved user, and then either opens the main screen or closes this one.
 */
package com.beltavik.android.activity.appointment;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.adapter.CityAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Area;
import com.beltavik.android.pojo.User;

import java.util.Hashtable;
import java.util.List;

public class SelectCityActivity extends BaseActivity {
	private ExpandableListView lvCity;
	private CityAdapter adapter;
	private List<Area> areaList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		setTitle("地区选择");
		findView();
		registerListener();
	}
	
	private void findView() {
		lvCity = (ExpandableListView) findViewById(R.id.lvCity);
		adapter = new CityAdapter(this);
		lvCity.setAdapter(adapter);
		
		requestCity();
		User user = SettingsManager.getUser();
		// requestUpdateUser is called only when a user is saved, since it needs that user's
		// unionid.
		if(user != null){
			requestUpdateUser(user.unionid);
		}
	}
	
	private void registerListener(){
	}
	
	private void initData(List<Area> areaList){
		adapter.setData(areaList);
		//每次进来的时候，expandableListView默认全部展开
		for(int i=0; i<adapter.getGroupCount(); i++){
			lvCity.expandGroup(i);
		}
	}
	
	public void requestSetArea(final Area area) {
		User user = SettingsManager.getUser();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("page", "1");
		parameters.put("weiUserId", user.weiuserid);
		parameters.put("AreaId","" + area.areaid);
		showProgressDialog("请求数据中,请稍后...");
		APIManager apiManager = APIManager.getInstance(this);
		apiManager.setUserArea(parameters, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SelectCityActivity activity = (SelectCityActivity) weakThis.get();
				if (activity != null) {
					activity.hideProgressDialog();
					activity.showException(error);
				}
			}
		}, new Response.Listener<RequestListResult<?>>() {

			@Override
			public void onResponse(RequestListResult<?> response) {
				hideProgressDialog();
				SelectCityActivity activity = (SelectCityActivity) weakThis.get();
				if (activity != null) {
					if (!activity.hasError(response, false)) {
						User user = SettingsManager.getUser();
						// addressId is tested before it is overwritten below. An empty value means
						// no area had been chosen yet, so the user goes on to the main screen;
						// otherwise this screen just closes.
						if (TextUtils.isEmpty(user.addressId)) {
							gotoMainActivity();
						} else {
							finish();
						}
						// The area id is stored as a string, and the user is saved only after a
						// reply without error.
						user.addressId = "" + area.areaid;
						user.area = area.name;
						SettingsManager.saveUser(user);
					}
				}
			}
		});
	}
	
	private void requestCity(){
		showLoading();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("page", "1");
		APIManager apiManager = APIManager.getInstance(this);
		apiManager.getAllArea(parameters, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				SelectCityActivity activity = (SelectCityActivity) weakThis.get();
				if (activity != null) {
					activity.hideLoading();
					activity.showException(error);
				}
			}
		}, new Response.Listener<RequestListResult<Area>>() {

			@Override
			public void onResponse(RequestListResult<Area> response) {
				SelectCityActivity activity = (SelectCityActivity) weakThis.get();
				if (activity != null) {
					activity.hideLoading();
					// An error reply still calls initData, but with null, so the adapter is always
					// handed a result once the request ends.
					if(activity.hasError(response, true)){
						initData(null);
					}else{
						List<Area> curAreaList = response.content;
						initData(curAreaList);
					}
				}
			}
		});
	}

	@Override
	protected void updateUserInfo() {
		// Redraws the area rows before handing over to the base class; the area data itself is not
		// requested again.
		adapter.notifyDataSetChanged();
		super.updateUserInfo();
	}
}
