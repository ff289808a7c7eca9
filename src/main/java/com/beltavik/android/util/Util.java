/*
 * Display helpers for prices and star ratings.
 */
package com.beltavik.android.util;

import java.util.Locale;

public final class Util {

    private Util() {
    }

    /** 两位小数: 12.5 显示为 12.50 */
    public static String priceFormat(float price) {
        return String.format(Locale.US, "%.2f", price);
    }

    /** 评分星级: 限制在 0 到 5 之间, 取最近的半星 */
    public static float getRatingValue(float star) {
        float value = Math.max(0f, Math.min(5f, star));
        // Doubling, rounding and halving snaps the value to halves: 3.74 becomes 7.48, then 7,
        // then 3.5.
        return Math.round(value * 2) / 2f;
    }
}
