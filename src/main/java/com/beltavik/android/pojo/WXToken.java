/*
 * Token fields with no annotations, matched by their own camelCase field names.
 */
package com.beltavik.android.pojo;

public class WXToken extends BaseModel {

    public String accessToken;

    public String scope;
    public int expiresIn;
    public String refreshToken;
    public String openid;
}
