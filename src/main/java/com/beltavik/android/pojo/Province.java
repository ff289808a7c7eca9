/*
 * Three-level region list parsed from JSON: each Province holds its cities and each City holds its
 * areas, and every level has an id, a name and an index letter.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * This class does not extend BaseModel, so it carries none of the shared fields and is not
 * Serializable.
 */
public class Province {

    @SerializedName("id")
    public int id;

    @SerializedName("provinceName")
    public String name;

    @SerializedName("pinyinIndexChar")
    public char pinyinIndexChar;//用拼音首字母A～Z表示分类

    @SerializedName("citylist")
    public ArrayList<City> citylist = new ArrayList<City>();

    public static class City {
        @SerializedName("id")
        public int id;

        @SerializedName("cityName")
        public String name;

        @SerializedName("pinyinIndexChar")
        public char pinyinIndexChar;

        @SerializedName("arealist")
        public ArrayList<Area> arealist = new ArrayList<Area>();
    }

    /**
     * Nested Area, separate from the pojo Area class; this one has no children.
     */
    public static class Area {
        @SerializedName("id")
        public int id;

        @SerializedName("areaName")
        public String name;

        @SerializedName("pinyinIndexChar")
        public char pinyinIndexChar;
    }
}
