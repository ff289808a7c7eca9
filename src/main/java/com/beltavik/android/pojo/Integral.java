/*
 * One integral record parsed from JSON, with a user id, an integer count, operation text and a
 * time string.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class Integral  extends BaseModel{

    @SerializedName("UserId")
    public int Userid;

    @SerializedName("Integrationcount")
    public int integrationcount;

    @SerializedName("Integrationoperat")
    public String integrationoperat;

    @SerializedName("Time")
    public String time;
}
