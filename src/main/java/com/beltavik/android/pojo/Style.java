/*
 * Category style entry; sort has no annotation, so it is matched by its field name.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class Style extends BaseModel {

    @SerializedName("categorieId")
    public int categorieid;

    @SerializedName("Categoriesname")
    public String categoriesname;

    public int sort;
}
