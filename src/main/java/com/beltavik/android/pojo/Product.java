/*
 * Product list item parsed from JSON; here Totalprice is an int, while ProductDetail reads the
 * same key as a float.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class Product extends BaseModel {

    @SerializedName("ProductId")
    public String productid;

    @SerializedName("Productname")
    public String productname;

    @SerializedName("Totalprice")
    public int totalprice;

    @SerializedName("Pic")
    public String pic;
}
