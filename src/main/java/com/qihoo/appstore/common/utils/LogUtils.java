package com.qihoo.appstore.common.utils;

import android.util.Log;

/** SDK logging, on when the tag is loggable at DEBUG (adb shell setprop log.tag.AppStoreSdk DEBUG). */
public class LogUtils {
   private static final String TAG = "AppStoreSdk";

   public static boolean isDebug() {
      return Log.isLoggable(TAG, Log.DEBUG);
   }

   public static void log(String tag, String msg) {
      if(isDebug()) {
         Log.d(TAG, tag + ": " + msg);
      }
   }
}
