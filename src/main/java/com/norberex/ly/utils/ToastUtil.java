/*
 * Thin wrappers over Toast: the long variant is centred vertically, while the short one keeps the
 * default position.
 */
package com.norberex.ly.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * <p/> 公用toast
 *
 * @ClassName : ToastUtil
 */
public class ToastUtil {
    public static void showToastLong(Context context,
                                     String toastString) {
        Toast toast = Toast.makeText(context, toastString, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();

    }

    /**
     * Delegates to makeTextShort, so both short entry points behave identically.
     */
    public static void showToastShort(Context context,
                                      String toastString) {
        makeTextShort(context, toastString);
    }

    /**
     * 显示短Toast
     *
     * @param context the context
     * @param message the message
     */
    public static void makeTextShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
