/*
 * Shop details parsed from JSON: picture, name, phone, float star rating, contact, address, GPS
 * address, address URL, province and city.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class Shop extends BaseModel {

    @SerializedName("HandPic")
    public String handpic;

    @SerializedName("ShopName")
    public String shopname;

    @SerializedName("Mobile")
    public String mobile;

    @SerializedName("Star")
    public float star;

    @SerializedName("Address")
    public String address;

    @SerializedName("Contact")
    public String contact;

    /**
     * A string shop id, kept apart from the inherited numeric id under "Id".
     */
    @SerializedName("shopId")
    public String shopid;

    @SerializedName("Gpsaddr")
    public String gpsaddr;

    @SerializedName("AddrURL")
    public String addrurl;

    @SerializedName("Province")
    public String province;

    @SerializedName("City")
    public String city;

}
