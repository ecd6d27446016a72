/*
 * Static device and package queries; getVersionCode goes through PackageUtils, so its answer can
 * come from that class's cache.
 */
package com.qihoo.appstore.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

public class DeviceInfoUtils {
   public static String getDeviceId(Context ctx) {
      return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
   }

   public static String getDeviceModel(Context ctx) {
      // ctx is ignored; the model comes from Build.
      return Build.MODEL;
   }

   /** Installed version code of pkg, 0 when it is not installed. */
   public static int getVersionCode(Context ctx, String pkg) {
      PackageInfo info = PackageUtils.getPackageInfo(ctx, pkg);
      // A missing package gives 0, so any positive server version counts as newer.
      return info != null ? info.versionCode : 0;
   }
}
