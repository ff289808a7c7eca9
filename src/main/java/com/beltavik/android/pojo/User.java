/*
 * User data parsed from JSON, which SettingsManager saves to and reads from "User.cache"; integral
 * and weiUserId arrive as strings here.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class User extends BaseModel {

    @SerializedName("Rename")
    public String rename;

    @SerializedName("Unionid")
    public String unionid;

    @SerializedName("Integral")
    public String integral;

    @SerializedName("weiUserId")
    public String weiuserid;

    @SerializedName("Area")
    public String area;

    @SerializedName("AddressId")
    public String addressId;
}
