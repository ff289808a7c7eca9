/*
 * Part of the WeChat SDK stand-in (the real SDK is not served by any registry; WeChat is a
 * sign-in and billing service): see openapi/WXAPIFactory.java.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public static final int TYPE = 5;

    public String appId;
    public String prepayId;
    public String packageValue;

    @Override
    public int getType() {
        return TYPE;
    }
}
