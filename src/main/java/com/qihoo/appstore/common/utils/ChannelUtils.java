package com.qihoo.appstore.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class ChannelUtils {
   /** The distribution channel pkg was built for: its manifest meta-data "channel", "" when it has none. */
   public static String getChannel(Context ctx, String pkg) {
      try {
         ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(pkg, PackageManager.GET_META_DATA);
         Object channel = info.metaData != null ? info.metaData.get("channel") : null;
         return channel != null ? channel.toString() : "";
      } catch (PackageManager.NameNotFoundException e) {
         return "";
      }
   }
}
