/*
 * Category parsed from JSON with a name, a string id and an integer price range from Minprice to
 * Maxprice.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

public class Category extends BaseModel {

    @SerializedName("Categoriesname")
    public String categoriesName;

    @SerializedName("categorieId")
    public String categorieId;

    @SerializedName("Minprice")
    public int minprice;

    @SerializedName("Maxprice")
    public int maxprice;

}
