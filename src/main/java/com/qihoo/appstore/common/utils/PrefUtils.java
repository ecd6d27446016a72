/*
 * Boolean flags kept in the private SharedPreferences file appstore_sdk; AppContext.init must have
 * run first.
 */
package com.qihoo.appstore.common.utils;

import android.content.SharedPreferences;

public class PrefUtils {
   private static SharedPreferences prefs() {
      return AppContext.getContext().getSharedPreferences("appstore_sdk", 0);
   }

   public static Boolean get(String key, Boolean def) {
      // A null def is unboxed here and throws.
      return prefs().getBoolean(key, def);
   }

   public static void put(String key, Boolean value) {
      // apply writes to disk in the background, but get sees the new value at once.
      prefs().edit().putBoolean(key, value).apply();
   }
}
