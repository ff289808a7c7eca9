/*
 * Part of the WeChat SDK stand-in (the real SDK is not served by any registry; WeChat is a
 * sign-in and billing service): see openapi/WXAPIFactory.java.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
