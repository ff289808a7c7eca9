/*
 * Order parsed from JSON, with product, shop and contact details, a status code, the price paid,
 * verification data and a list of TimeRecord entries.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Order extends BaseModel{

    @SerializedName("OrderNo")
    public String orderno;

    @SerializedName("ProductId")
    public int productid;

    @SerializedName("DivisionId")
    public String divisionid;

    /**
     * This field has no annotation, so it is matched by its own field name rather than by a
     * capitalized key like the fields around it.
     */
    public List<TimeRecord> timeRecordList;

    @SerializedName("Message")
    public String message;

    @SerializedName("Province")
    public String province;

    @SerializedName("City")
    public String city;

    @SerializedName("Addr")
    public String addr;

    @SerializedName("ShopId")
    public String shopid;

    @SerializedName("Mobile")
    public String mobile;

    @SerializedName("Status")
    public int status;

    @SerializedName("ShopName")
    public String shopname;

    /**
     * The key is a lowercase "text", unlike the capitalized keys around it.
     */
    @SerializedName("text")
    public String text;

    @SerializedName("ProductPic")
    public String productpic;

    @SerializedName("Payprice")
    public float payprice;

    @SerializedName("ProductName")
    public String productname;

    @SerializedName("Createtime")
    public String createtime;

    /**
     * The verification flag arrives as a string, not a boolean.
     */
    @SerializedName("IsVerification")
    public String isVerification;

    @SerializedName("VerificationCode")
    public String verificationCode;
}
