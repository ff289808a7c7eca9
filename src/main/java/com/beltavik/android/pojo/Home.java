/*
 * Item with a title, a picture and a URL, using the same keys as Ad but without the AdvertiseData
 * interface.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class Home extends BaseModel {

    @SerializedName("Title")
    public String title;

    @SerializedName("Pic")
    public String pic;

    @SerializedName("Url")
    public String url;

}
