/*
 * Old and new date and time strings for one user id, plus a creation time, all read from JSON.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class TimeRecord extends BaseModel {

    @SerializedName("UserId")
    public int userid;

    @SerializedName("OldDate")
    public String olddate;

    @SerializedName("OldTime")
    public String oldtime;

    @SerializedName("NewDate")
    public String newdate;

    @SerializedName("NewTime")
    public String newtime;

    @SerializedName("CreateTime")
    public String createtime;
}
