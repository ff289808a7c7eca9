/*
 * Shows the signed-in user's points above a list of redeemable gifts. onCreate finds the views and
 * attaches the adapter, then sets a header icon that opens IntegralRecordActivity. It shows the
 * cached points and requests the gift list with the cached user's weiuserid. Every onResume asks
 * for a user refresh by unionid, and updateUserInfo rewrites the points label. The gift-list
 * callbacks hide the loading indicator, then either fill the adapter or show the no-data tips.
 */
package com.beltavik.android.activity.integral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.adapter.IntegralAdapter;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestListResult;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.Gift;
import com.beltavik.android.pojo.User;

import java.util.Hashtable;
import java.util.List;

public class IntegralActivity extends BaseActivity {


	private TextView tvIntegral;
	private ListView lvIntegral;

	/**
	 * Created in findView; stays null until then, which the response callback checks before use.
	 */
	private IntegralAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// findView must run before initData, because initData writes to tvIntegral.
		setContentView(R.layout.activity_integral);
		setTitle(R.string.integral_list);
		findView();
		registerListener();
		initData();
		requestGiftList();
	}

	@Override
	protected void onResume() {
		// onResume also runs right after onCreate, so a user refresh is requested on first show
		// and on every return to the foreground.
		User user = SettingsManager.getUser();
		if (user != null) {
			requestUpdateUser(user.unionid);
		}
		super.onResume();
	}

	private void findView() {
		tvIntegral = (TextView) findViewById(R.id.tvIntegral);
		lvIntegral = (ListView) findViewById(R.id.lvIntegral);

		// 初始化适配器
		adapter = new IntegralAdapter(this);
		lvIntegral.setAdapter(adapter);
	}

	private void initData() {
		User user = SettingsManager.getUser();
		if (user != null) { // 获取最新值
			// Label text comes from the cached user, e.g. integral 120 gives "我的积分：120"; with no
			// cached user the label keeps its layout text.
			tvIntegral.setText("我的积分：" + user.integral);
		}
	}

	private void registerListener() {
		// 设置标题栏右边的按钮图标
		setRightIcon(R.drawable.ic_gift_order, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(IntegralActivity.this,
						IntegralRecordActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 请求礼品列表
	 */
	private void requestGiftList() {

		final User user = SettingsManager.getUser();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("weiUserId", user.weiuserid);
		showLoading();
		APIManager apiManager = APIManager.getInstance(IntegralActivity.this);

		apiManager.listGift(parameters, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Both callbacks reach the activity through the inherited weakThis reference; when
				// it yields null the response is dropped.
				IntegralActivity weakActivity = (IntegralActivity) weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					// On a network error the empty-state tips and the error are both shown.
					weakActivity.showNoDataTips();
					weakActivity.showException(error);
				}
			}
		}, new Response.Listener<RequestListResult<Gift>>() {
			@Override
			public void onResponse(RequestListResult<Gift> response) {
				IntegralActivity weakActivity = (IntegralActivity) weakThis.get();
				if (weakActivity != null) {
					weakActivity.hideLoading();
					// The gift list is read only when hasError reports no problem with the
					// response.
					if (!weakActivity.hasError(response, true)) {
						List<Gift> giftList = response.content;
						// A null or empty list counts as no data, e.g. zero gifts shows the
						// no-data tips instead of clearing the adapter.
						if (giftList != null && giftList.size() > 0) {
							if (adapter != null) {
								// 初始化礼品列表
								adapter.setData(giftList);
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
		// Rewrites the label from the refreshed cached user before the base implementation runs.
		initData();
		super.updateUserInfo();
	}

}
