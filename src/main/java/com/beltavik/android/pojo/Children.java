/*
 * One time slot in the "Children" list of Time, with a numeric TimeId, display text and a state.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class Children extends BaseModel {
    @SerializedName("TimeId")
    public int timeid;

    @SerializedName("Text")
    public String text;

    @SerializedName("State")
    public String state;
}
