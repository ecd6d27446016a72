package com.qihoo.appstore.common.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInstallUtils {
   /** Whether pkg is installed as part of the system image (also when updated since). */
   public static boolean isSystemApp(String pkg) {
      try {
         ApplicationInfo info = AppContext.getContext().getPackageManager().getApplicationInfo(pkg, 0);
         return (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
      } catch (PackageManager.NameNotFoundException e) {
         return false;
      }
   }
}
