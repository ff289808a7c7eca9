/*
 * Profile entry parsed from JSON, with a name, a hand picture, and division and shop ids and
 * names.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class Manicurist extends BaseModel {

    @SerializedName("Guidename")
    public String guidename;

    /**
     * avg and star are both floats; orderNum arrives as a string, while shopid is an int.
     */
    @SerializedName("Avg")
    public float avg;

    @SerializedName("HandPic")
    public String handpic;

    @SerializedName("DivisionId")
    public String divisionid;

    @SerializedName("star")
    public float star;

    @SerializedName("OrderNum")
    public String orderNum;

    @SerializedName("shopName")
    public String shopname;

    @SerializedName("shopId")
    public int shopid;

    @SerializedName("divisionName")
    public String divisionname;
}
