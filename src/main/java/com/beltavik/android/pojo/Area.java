/*
 * Region tree node parsed from JSON, with child Areas under "Children"; the list starts out empty.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Area extends BaseModel {

    @SerializedName("AreaId")
    public int areaid;

    @SerializedName("Name")
    public String name;

    @SerializedName("Children")
    public ArrayList<Area> children = new ArrayList<Area>();
}
