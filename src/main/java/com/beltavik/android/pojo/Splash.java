/*
 * Pair of a main picture and a background picture; SettingsManager stores lists of these as JSON.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class Splash extends BaseModel {

    @SerializedName("mainPic")
    public String mainpic;

    @SerializedName("bgPic")
    public String bgpic;
}
