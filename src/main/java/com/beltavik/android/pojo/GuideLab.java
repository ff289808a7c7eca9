/*
 * Text entry keyed by a string GuideId, parsed from JSON.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class GuideLab extends BaseModel {
    @SerializedName("GuideId")
    public String guideId;

    @SerializedName("Text")
    public String text;
}
