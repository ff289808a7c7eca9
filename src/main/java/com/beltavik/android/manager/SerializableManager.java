/*
 * Base for storing one object of a subclass-chosen class as a JSON file in the app's files
 * directory, named after that class. setData serializes it with RequestAction.GSON and writes the
 * bytes, getData reads them back and parses them into getDataClass(), and deletData removes the
 * file. Failures are logged and reported as false or null rather than thrown.
 */
package com.beltavik.android.manager;

import android.content.Context;

import com.beltavik.android.api.RequestAction;
import com.beltavik.android.util.Log;

import java.io.File;

import org.apache.commons.io.FileUtils;

public abstract class SerializableManager<T> {

    public static final String TAG = SerializableManager.class.getName();

    private Context appContext;

    public SerializableManager(Context ctx) {
        appContext = ctx.getApplicationContext();
    }

    public boolean setData(T data) {
        boolean flag = false;

        Class<?> clazz = data.getClass();

        // Only an exact class match passes, so an instance of a subclass of the data class is
        // rejected and false is returned.
        if (getDataClass() == clazz) {
            try {
                File f = new File(getDataFilePath());
                String json = RequestAction.GSON.toJson(data);
                byte[] b = json.getBytes();
                FileUtils.writeByteArrayToFile(f, b);
                flag = true;
            } catch (Exception e) {
                Log.e(TAG, "setData", e);
            }
        }

        return flag;
    }

    public T getData() {
        T data = null;

        File f = new File(getDataFilePath());

        try {
            // A missing or unreadable file or bad JSON ends in the catch, so the caller gets null.
            byte[] b = FileUtils.readFileToByteArray(f);
            String json = new String(b);
            data = (T) RequestAction.GSON.fromJson(json, getDataClass());
        } catch (Exception e) {
            Log.e(TAG, "getData", e);
        }

        return data;
    }

    public boolean deletData() {
        File f = new File(getDataFilePath());
        // Returns false when the file did not exist or could not be removed.
        return f.delete();
    }

    protected abstract Class getDataClass();

    /**
     * Example: data class com.beltavik.android.pojo.User maps to
     * files/com.beltavik.android.pojo.User.
     */
    protected String getDataFilePath() {
        return appContext.getFilesDir() + "/" + getDataClass().getName();
    }

}
