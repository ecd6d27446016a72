/*
 * Package lookups through the PackageManager; getPackageInfo and preparePackage share a static
 * cache under the class lock, while isInstalled bypasses the cache and asks the system each time.
 */
package com.qihoo.appstore.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/** Package lookups; getPackageInfo caches, preparePackage drops the cached entry so the next read is fresh. */
public class PackageUtils {
   private static final Map<String, PackageInfo> cache = new HashMap<>();

   public static boolean isInstalled(Context ctx, String pkg) {
      return load(ctx, pkg) != null;
   }

   public static synchronized void preparePackage(String pkg) {
      cache.remove(pkg);
   }

   public static synchronized PackageInfo getPackageInfo(Context ctx, String pkg) {
      PackageInfo info = cache.get(pkg);
      // Only found packages are cached, so a missing one is queried again on every call; a cached
      // entry stays until preparePackage removes it.
      if(info == null && (info = load(ctx, pkg)) != null) {
         cache.put(pkg, info);
      }
      return info;
   }

   private static PackageInfo load(Context ctx, String pkg) {
      // A null or empty name gives null without asking the system.
      if(TextUtils.isEmpty(pkg)) {
         return null;
      }
      try {
         return ctx.getPackageManager().getPackageInfo(pkg, 0);
      } catch (PackageManager.NameNotFoundException e) {
         return null;
      }
   }
}
