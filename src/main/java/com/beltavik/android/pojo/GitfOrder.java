/*
 * Gift order record parsed from JSON, with the order number, gift name and picture, the delivery
 * province, city, address and contact, the logistics company and number, and the creation time as
 * text.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class GitfOrder extends BaseModel {

    @SerializedName("OrderNo")
    public String orderno;

    @SerializedName("City")
    public String city;

    @SerializedName("Giftname")
    public String giftname;

    /**
     * Holds the status text from "StatusName", not a numeric status code.
     */
    @SerializedName("StatusName")
    public String status;

    @SerializedName("Url")
    public String url;

    @SerializedName("Addr")
    public String addr;

    @SerializedName("Giftpic")
    public String giftpic;

    @SerializedName("LogisticsNo")
    public String logisticsno;

    @SerializedName("Province")
    public String province;

    @SerializedName("LogisticsCompany")
    public String logisticscompany;

    @SerializedName("Contact")
    public String contact;

    @SerializedName("Createtime")
    public String createtime;
}
