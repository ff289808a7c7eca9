/*
 * Static helpers for page counts, dp-to-pixel conversion, screen width and placing a window along
 * the bottom edge.
 */
package com.beltavik.android.util;

import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public final class AndroidUtil {

    private AndroidUtil() {
    }

    /** 总页数, 向上取整: 45 条每页 20 条为 3 页 */
    public static int getTotalPage(int totalcount, int pagesize) {
        // A page size of zero or less gives 0 pages instead of dividing by zero, and 0 items give
        // 0 pages.
        return pagesize <= 0 ? 0 : (totalcount + pagesize - 1) / pagesize;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast to int rounds to the nearest pixel: 3dp at density 1.5 is
        // 4.5, which gives 5px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 窗口贴在屏幕底部, 宽度占满, 高度为 height 像素 */
    public static void setDialogView(Window window, int height) {
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = height;
        window.setAttributes(lp);
    }
}
