/*
 * Part of the WeChat SDK stand-in (the real SDK is not served by any registry; WeChat is a
 * sign-in and billing service): see openapi/WXAPIFactory.java.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
