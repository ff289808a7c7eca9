/*
 * Gift entry parsed from JSON, with a name, the integer PayIntegration value, a count and an image
 * path.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class Gift extends BaseModel {

    @SerializedName("Giftname")
    public String giftname;

    @SerializedName("PayIntegration")
    public int payintegration;

    @SerializedName("Giftcount")
    public int giftcount;

    @SerializedName("GiftImg")
    public String giftimg;
}
