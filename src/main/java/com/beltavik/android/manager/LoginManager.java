/*
 * Keeps one login session string in private SharedPreferences, with an in-memory copy so storage
 * is read only while that copy is empty. All methods share that copy and the static preferences
 * handle opened by the single instance that getInstance builds.
 */
package com.beltavik.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class LoginManager {

    private static final String KEY_SESSION = "Session";

    private static LoginManager instance;
    private static SharedPreferences preferences;
    private String value;

    private LoginManager(Context context) {
        preferences = context.getSharedPreferences(KEY_SESSION, Context.MODE_PRIVATE);
    }

    /**
     * The preferences are opened from the application context, not from the context the caller
     * passes.
     */
    public static synchronized LoginManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                instance = new LoginManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    public String getLoginSession() {
        if (TextUtils.isEmpty(value)) {
            // A missing key gives an empty string, which isLogin treats as logged out.
            value = preferences.getString(KEY_SESSION, "");
        }

        return value;
    }

    public void deleteLoginSession() {
        value = null;
        preferences.edit().remove(KEY_SESSION).commit();
    }

    public void saveLoginSession(String session) {
        // Empty or unchanged sessions skip the write, so repeated saves of the same value cost no
        // disk commit.
        if (!TextUtils.isEmpty(session) && !session.equals(value)) {
            preferences.edit().putString(KEY_SESSION, session).commit();
            value = session;
        }
    }

    public boolean isLogin() {
        String session = getLoginSession();

        return !TextUtils.isEmpty(session);
    }


}
