/*
 * Carries a single prepayid string from JSON alongside the inherited fields.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class WXPrePay extends BaseModel {

    @SerializedName("prepayid")
    public String prepayid;
}
