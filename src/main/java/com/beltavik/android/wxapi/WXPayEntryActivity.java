/*
 * Keeps the parent's intent handling and finishing but replaces onResp with a toast, so no
 * authorization code is stored here.
 */
package com.beltavik.android.wxapi;

import com.beltavik.android.util.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * 微信支付回调: 提示支付结果后关闭
 */
public class WXPayEntryActivity extends WXEntryActivity {

	@Override
	public void onResp(BaseResp resp) {
		ToastUtil.show(this, resp.errCode == BaseResp.ERR_OK ? "支付成功" : "支付未完成，余额未变");
	}
}
