/*
 * Evaluation note attached to an order.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class Evaluation extends BaseModel{

    @SerializedName("OrdersinfoId")
    public String ordersinfoid;

    @SerializedName("EvaluateNote")
    public String evaluatenote;

    /**
     * A string creation time under the key "createtime", separate from the inherited long
     * createTime.
     */
    @SerializedName("createtime")
    public String createtime;

}
