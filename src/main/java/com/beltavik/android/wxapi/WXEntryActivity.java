/*
 * Receives callbacks from the WeChat SDK. onCreate passes its intent to the application's
 * weixinAPI, which dispatches to onReq or onResp, and then the activity finishes at once. A
 * successful SendAuth answer has its code stored through SettingsManager.setWXCode; all other
 * answers are dropped.
 */
package com.beltavik.android.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.beltavik.android.MyApplication;
import com.beltavik.android.manager.SettingsManager;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调: 授权的回答保存授权码后关闭, LoginActivity 在 onResume 中继续登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ERR_OK) {
			SettingsManager.setWXCode(((SendAuth.Resp) resp).code);
		}
	}
}
