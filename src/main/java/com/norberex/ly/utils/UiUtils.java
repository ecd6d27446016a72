/*
 * Converts dp to pixels through the framework's Context extension; the screen width comes from the
 * current display metrics, so it follows the orientation.
 */
package com.norberex.ly.utils;

import android.content.Context;

import com.dalvanix.framework.extension.ContextKt;

public class UiUtils {

    /**
     * dp转px，与Context.dip2px相同
     */
    public static int dip2px(Context context, float dpValue) {
        return ContextKt.dip2px(context, dpValue);
    }

    /**
     * 屏幕宽度(像素)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
