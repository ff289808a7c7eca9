/*
 * Shared fields for the JSON models; being Serializable, subclasses such as User and Base can be
 * written with Java serialization.
 */
package com.beltavik.android.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *基类
 *
 */
public class BaseModel implements Serializable{
    @SerializedName("Id")
    public long id;
    public long createTime;
    public long updateTime;
    public String msg;

}
