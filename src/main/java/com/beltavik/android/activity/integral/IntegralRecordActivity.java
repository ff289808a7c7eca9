/*
 * Lists the user's gift exchange orders under a label showing their current points. onCreate finds
 * the views, attaches the adapter and shows the cached points. It then requests the order list
 * with the cached user's weiuserid, followed by a user refresh by unionid when a user is cached.
 * The list callbacks hide the loading indicator and either fill the adapter or show the no-data
 * tips. updateUserInfo rewrites the points label from the cached user.
 */
package com.beltavik.android.activity.integral;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.adapter.IntegralRecordAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.GitfOrder;
import com.beltavik.android.pojo.User;

import java.util.Hashtable;
import java.util.List;

/**
 * 积分记录
 * 
 */
public class IntegralRecordActivity extends BaseActivity {

	private TextView tvIntegral;
	private ListView lvIntegral;

	/**
	 * Created in findView and checked for null before the response callback uses it.
	 */
	private IntegralRecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_integral_record);
		setTitle(R.string.integral_list);
		findView();
		registerListener();
		initData();
		// The order list and the user refresh are both asynchronous, so their responses may arrive
		// in either order.
		requestGiftOrderList();

		User user = SettingsManager.getUser();
		if (user != null) {
			requestUpdateUser(user.unionid);
		}
	}

	private void findView() {
		tvIntegral = (TextView) findViewById(R.id.tvIntegral);
		lvIntegral = (ListView) findViewById(R.id.lvIntegral);

		// 初始化适配器
		adapter = new IntegralRecordAdapter(this);
		lvIntegral.setAdapter(adapter);
	}

	private void registerListener() {

	}

	private void initData() {
		User user = SettingsManager.getUser();
		if (user != null) { // 获取最新值
			// Label shows the cached user's points, e.g. integral 50 gives "我的积分：50".
			tvIntegral.setText("我的积分：" + user.integral);
		}
	}

	/**
	 * 请求列表
	 */
	private void requestGiftOrderList() {

		final User user = SettingsManager.getUser();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("weiUserId", user.weiuserid);
		showLoading();
		APIManager apiManager = APIManager.getInstance(this);

		apiManager.listGiftOrder(parameters, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Callbacks reach the activity through the inherited weakThis reference and do
				// nothing when it yields null.
				IntegralRecordActivity weakActivity = (IntegralRecordActivity) weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					weakActivity.showException(error);
					// A failed request shows both the error and the empty-state tips.
					weakActivity.showNoDataTips();
				}
			}
		}, new Response.Listener<RequestListResult<GitfOrder>>() {
			@Override
			public void onResponse(RequestListResult<GitfOrder> response) {
				IntegralRecordActivity weakActivity = (IntegralRecordActivity) weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					if (!weakActivity.hasError(response, true)) {
						List<GitfOrder> giftOrderList = response.content;
						// A null or empty list is treated as no records and shows the no-data
						// tips.
						if (giftOrderList != null && giftOrderList.size() > 0) {
							if (adapter != null) {
								// 初始化兑换记录列表
								adapter.setData(giftOrderList);
							}
							hideNoData();
						} else {
							weakActivity.showNoDataTips();
						}

					}
				}
			}
		});
	}

	@Override
	protected void updateUserInfo() {
		// Updates the label from the refreshed user before the base implementation runs.
		initData();
		super.updateUserInfo();
	}

}
