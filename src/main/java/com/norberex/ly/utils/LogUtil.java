/*
 * Sends debug and error logs under one tag; String.valueOf turns a null message into the text
 * "null" before it reaches Log.
 */
package com.norberex.ly.utils;

import android.util.Log;

/**
 * 日志输出，统一使用一个TAG
 */
public class LogUtil {
    private static final String TAG = "ly";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
