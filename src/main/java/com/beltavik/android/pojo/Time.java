/*
 * A date with its year and its list of Children time slots, which stays empty until the JSON
 * supplies some.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Time extends BaseModel {

    @SerializedName("Year")
    public String year;

    @SerializedName("Date")
    public String date;

    @SerializedName("Children")
    public ArrayList<Children> children = new ArrayList<Children>();
}
