package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The weiUserId key includes a trailing space, so it only matches JSON with that space.
 */
public class Record extends BaseModel {

    @SerializedName("Money")
    public float money;

    @SerializedName("CreatTime")
    public String creattime;

    @SerializedName("RechargeType")
    public String rechargetype;

    @SerializedName("weiUserId ")
    public int weiuserid;
}
