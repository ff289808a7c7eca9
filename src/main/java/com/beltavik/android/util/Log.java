/*
 * Passes error messages and their throwables on to android.util.Log.e unchanged.
 */
package com.beltavik.android.util;

public final class Log {

    private Log() {
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
