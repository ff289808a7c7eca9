/*
 * Full product view parsed from JSON, joining product data with rating, division and shop details
 * and the shop's address and location fields.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class ProductDetail extends BaseModel{

    @SerializedName("ProductId")
    public int productid;

    @SerializedName("Productname")
    public String productname;

    /**
     * A float here, while Product reads the same key as an int.
     */
    @SerializedName("Totalprice")
    public float totalprice;

    /**
     * Maxintegration arrives as a string.
     */
    @SerializedName("Maxintegration")
    public String maxintegration;

    @SerializedName("Pic")
    public String pic;

    @SerializedName("Detailinfo")
    public String detailinfo;

    @SerializedName("AddrURL")
    public String addrurl;

    @SerializedName("Avg")
    public float avg;

    @SerializedName("Contact")
    public String contact;

    @SerializedName("Mobile")
    public String mobile;

    @SerializedName("Address")
    public String address;

    @SerializedName("star")
    public float star;

    @SerializedName("HandPic")
    public String handpic;

    @SerializedName("DivisionId")
    public String divisionid;

    @SerializedName("divisionName")
    public String divisionname;

    @SerializedName("shopId")
    public String shopid;

    /**
     * shopname takes the lowercase "shopName" and shopName takes "ShopName"; the two keys differ
     * only in case, so both fields exist and each keeps its own value.
     */
    @SerializedName("shopName")
    public String shopname;

    @SerializedName("ShopName")
    public String shopName;

    @SerializedName("Gpsaddr")
    public String gpsaddr;

    @SerializedName("Province")
    public String province;

    @SerializedName("City")
    public String city;
}
