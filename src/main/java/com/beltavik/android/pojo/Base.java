/*
 * Holds a title, a name and a phone, which SettingsManager caches to disk.
 */
package com.beltavik.android.pojo;

public class Base extends BaseModel {
    public String title;
    public String name;
    public String phone;
}
