package com.beltavik.android.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.beltavik.android.MyApplication;
import com.beltavik.android.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付回调: 提示支付结果后关闭
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((MyApplication) getApplication()).weixinAPI.handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		ToastUtil.show(this, resp.errCode == BaseResp.ERR_OK ? "支付成功" : "支付未完成，余额未变");
	}
}
