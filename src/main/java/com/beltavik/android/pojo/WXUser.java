/*
 * Profile fields with no annotations, matched by field name; sex is an integer and the rest are
 * strings.
 */
package com.beltavik.android.pojo;

public class WXUser extends BaseModel {
    public String openid;
    public String nickname;
    public int sex;
    public String province;
    public String city;
    public String headimgurl;
    public String unionid;
}
