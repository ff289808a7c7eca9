/*
 * Gives static access to app settings: small values live in a private SharedPreferences file named
 * Settings.sp, and the User and Base objects live in cache files handled by FileUtil. init must
 * run before any preference-backed method, because it sets the static sharedPreferences. destroy
 * clears all static state, and a later init rebuilds it. Style and Splash lists are kept as JSON
 * strings and parsed back with RequestAction.GSON.
 */
package com.beltavik.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.beltavik.android.api.RequestAction;
import com.beltavik.android.pojo.Base;
import com.beltavik.android.pojo.Splash;
import com.beltavik.android.pojo.Style;
import com.beltavik.android.pojo.User;
import com.beltavik.android.util.FileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * SharePreference
 */
public final class SettingsManager {

    private static Context mContext;
    private static SharedPreferences sharedPreferences;
    private static SettingsManager instance;

    private SettingsManager(Context context) {
        mContext = context.getApplicationContext();
        sharedPreferences = mContext.getSharedPreferences("Settings.sp", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Builds a new instance when none exists or when destroy has left the context null;
        // otherwise a repeated call does nothing.
        if (instance == null || mContext == null) {
            destroy();
            instance = new SettingsManager(context);
        }
    }

    public static void destroy() {
        if (instance != null) {
            mContext = null;
            sharedPreferences = null;
            instance = null;
        }
    }

    /**
     * Returns null before init has run and after destroy.
     */
    public static SettingsManager getInstance() {
        return instance;
    }

    public static void saveUser(User user) {
        FileUtil.writeSerializableForDefaultPath("User.cache", user);
    }

    public static User getUser(){
        return (User)FileUtil.readSerializableFromDefaultPath("User.cache");
    }

    public static void setBase(Base base){
        FileUtil.writeSerializableForDefaultPath("Base.cache", base);
    }

    public static Base getBase(){
        return (Base)FileUtil.readSerializableFromDefaultPath("Base.cache");
    }

    public static void setWXCode(String code){
        // commit writes synchronously, so the value is on disk when the call returns.
        sharedPreferences.edit().putString("WXCode", code).commit();
    }

    public static String getWXCode(){
        return sharedPreferences.getString("WXCode", "");
    }

    /**
     * Takes JSON that is already serialized; getStyleList parses it as a list of Style.
     */
    public static void setStyleList(String list){
        sharedPreferences.edit().putString("StyleList", list).commit();
    }

    public static List<Style> getStyleList(){
        String json = sharedPreferences.getString("StyleList", "");
        Type type = new TypeToken<List<Style>>() {}.getType();
        // When nothing was stored, the default empty string parses to null, not to an empty list.
        return RequestAction.GSON.fromJson(json, type);
    }

    public static void setSplashList(List<Splash> splashList){
        // Serializes with a fresh default Gson, while getSplashList parses with
        // RequestAction.GSON.
        Gson gson = new Gson();
        String json = gson.toJson(splashList);
        sharedPreferences.edit().putString("SplashList", json).commit();
    }

    public static List<Splash> getSplashList(){
        String json = sharedPreferences.getString("SplashList", "");
        Type type = new TypeToken<List<Splash>>() {}.getType();
        return RequestAction.GSON.fromJson(json, type);
    }

    public boolean isFirstLaunch() {
        // Stays true until setFirstLaunchDone stores false.
        return sharedPreferences.getBoolean("FirstLaunch", true);
    }

    public void setFirstLaunchDone() {
        sharedPreferences.edit().putBoolean("FirstLaunch", false).commit();
    }

    public int getVersionCode() {
        // Returns 0 when no version has been stored yet.
        return sharedPreferences.getInt("VersionCode", 0);
    }

    public void setVersionCode(int versionCode) {
        sharedPreferences.edit().putInt("VersionCode", versionCode).commit();
    }

    public static void destroyLogin(){
        // Removes only the two cache files; the WXCode preference and LoginManager's session stay
        // in place.
        FileUtil.deleteSerializableFileForDefaultPath("User.cache");
        FileUtil.deleteSerializableFileForDefaultPath("WXUser.cache");
    }

}
