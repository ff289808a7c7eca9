/*
 * Part of the WeChat SDK stand-in (the real SDK is not served by any registry; WeChat is a
 * sign-in and billing service): see openapi/WXAPIFactory.java.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
