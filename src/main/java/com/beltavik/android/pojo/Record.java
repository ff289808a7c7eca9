/*
 * Balance change parsed from JSON, with a float amount, the creation time and recharge type as
 * strings, and an integer user id.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A balance record of one user.
 */
public class Record extends BaseModel {

    @SerializedName("Money")
    public float money;

    @SerializedName("CreatTime")
    public String creattime;

    @SerializedName("RechargeType")
    public String rechargetype;

    @SerializedName("weiUserId")
    public int weiuserid;
}
