/*
 * Recharge screen. The amount is typed in, or prefilled from the NeedMoney extra when one is
 * given. The screen asks the server for a prepay order with the stored user's weiuserid and passes
 * the returned prepay id to the WeChat API as a PayReq. A progress dialog covers the request and
 * is dismissed on both failure and success.
 */
package com.beltavik.android.activity.member;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beltavik.android.MyApplication;
import com.beltavik.android.R;
import com.beltavik.android.activity.base.BaseActivity;
import com.beltavik.android.api.APIManager;
import com.beltavik.android.api.RequestResult;
import com.beltavik.android.manager.SettingsManager;
import com.beltavik.android.pojo.WXPrePay;
import com.beltavik.android.util.ToastUtil;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.Hashtable;

/**
 * 余额充值: 金额来自 extra "NeedMoney" 或手动输入, 向服务器申请预支付订单后交给微信支付
 */
public class RechargeActivity extends BaseActivity {

	private EditText etMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		setTitle("充值");
		etMoney = (EditText) findViewById(R.id.etMoney);
		String needMoney = getIntent().getStringExtra("NeedMoney");
		// A missing or empty extra leaves the field as the layout defines it.
		if (!TextUtils.isEmpty(needMoney)) {
			etMoney.setText(needMoney);
		}
		findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String money = etMoney.getText().toString().trim();
				// Only emptiness is checked. The trimmed text, e.g. "12.5", goes to the server as
				// typed.
				if (TextUtils.isEmpty(money)) {
					ToastUtil.show(RechargeActivity.this, "请输入充值金额");
				} else {
					requestPrePay(money);
				}
			}
		});
	}

	private void requestPrePay(String money) {
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("weiUserId", SettingsManager.getUser().weiuserid);
		parameters.put("Money", money);
		showProgressDialog("请求数据中,请稍后...");
		APIManager.getInstance(this).wxPrePay(parameters, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The dialog is dismissed before the toast so it does not stay up after a failed
				// request.
				hideProgressDialog();
				showException(error);
			}
		}, new Response.Listener<RequestResult<WXPrePay>>() {
			@Override
			public void onResponse(RequestResult<WXPrePay> response) {
				// The dialog is dismissed whatever the result, even when the activity is already
				// gone.
				hideProgressDialog();
				RechargeActivity activity = (RechargeActivity) weakThis.get();
				// Passing true shows the server's msg, or the generic text, as a toast when the
				// code is not 1.
				if (activity != null && !activity.hasError(response, true)) {
					PayReq req = new PayReq();
					req.appId = MyApplication.WX_APP_ID;
					req.prepayId = response.content.prepayid;
					// Besides this fixed value, only appId and prepayId are set on the request
					// here.
					req.packageValue = "Sign=WXPay";
					// The request goes through the handle that MyApplication.onCreate created and
					// registered.
					getMyApplication().weixinAPI.sendReq(req);
				}
			}
		});
	}
}
