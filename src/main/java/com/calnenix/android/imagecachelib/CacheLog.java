/*
 * Wraps Android's Log so that nothing is written until enable() is called; until then each method
 * returns -1 instead of Log's result.
 */
package com.calnenix.android.imagecachelib;

import android.util.Log;

/**
 * 日志封装
 */
public final class CacheLog {
    /**
     * Shared by every method; nothing here turns it back off.
     */
    private static boolean enable = false;

    private CacheLog() {
    }

    public static void enable() {
        CacheLog.enable = true;
    }

    public static int v(String tag, Object msg) {
        // Appending "" turns msg into text, so a null msg logs as "null".
        return enable == true ? Log.v(tag, msg + "") : -1;
    }

    public static int d(String tag, Object msg) {
        return enable == true ? Log.d(tag, msg + "") : -1;
    }

    public static int i(String tag, Object msg) {
        return enable == true ? Log.i(tag, msg + "") : -1;
    }

    public static int w(String tag, Object msg) {
        return enable == true ? Log.w(tag, msg + "") : -1;
    }

    public static int e(String tag, Object msg) {
        return enable == true ? Log.e(tag, msg + "") : -1;
    }

}
