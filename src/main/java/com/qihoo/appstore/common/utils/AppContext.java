package com.qihoo.appstore.common.utils;

import android.content.Context;

/** The application context the SDK works with; the host app calls init once at start. */
public class AppContext {
   private static Context context;

   public static void init(Context ctx) {
      context = ctx.getApplicationContext();
   }

   public static Context getContext() {
      return context;
   }
}
