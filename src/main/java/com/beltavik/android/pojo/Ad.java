/*
 * Advertisement item parsed from JSON that feeds the advertise view through the AdvertiseData
 * interface.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;
import com.calnenix.android.advertiseview.AdvertiseData;

public class Ad extends BaseModel implements AdvertiseData {

    @SerializedName("Title")
    public String title;

    @SerializedName("Pic")
    public String pic;

    @SerializedName("Url")
    public String url;

    @Override
    public String getAdId() {
        // Turns the inherited numeric id into text, so id 42 becomes "42".
        return String.valueOf(id);
    }

    @Override
    public String getAdTitle() {
        return title;
    }

    @Override
    public String getAdSummary() {
        // There is no separate summary field, so the title doubles as the summary.
        return title;
    }

    @Override
    public String getAdImageUrl() {
        return pic;
    }

}
