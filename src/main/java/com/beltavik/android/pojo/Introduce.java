/*
 * Introduction text for an agent, keyed by a string AgentId, with up to five picture strings held
 * in the separate fields Pic1 to Pic5.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class Introduce extends BaseModel{
    @SerializedName("AgentId")
    public String agentId;

    @SerializedName("Text")
    public String text;

    @SerializedName("Pic1")
    public String pic1;

    @SerializedName("Pic2")
    public String pic2;

    @SerializedName("Pic3")
    public String pic3;

    @SerializedName("Pic4")
    public String pic4;

    @SerializedName("Pic5")
    public String pic5;
}
