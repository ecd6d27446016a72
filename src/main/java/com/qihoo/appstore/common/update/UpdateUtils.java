/*
 * Helpers for the update flow: building the upgrade query address, launching the store app to
 * update a package, reporting the start type and scheduling periodic checks. Launching depends on
 * the signature result that UpdateWorker.verifySignature caches in preferences. Scheduling posts
 * the shared checkRunnable through a main-looper handler, so it runs on the UI thread.
 */
package com.qihoo.appstore.common.update;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.appstore.common.utils.AppContext;
import com.qihoo.appstore.common.utils.AppInstallUtils;
import com.qihoo.appstore.common.utils.ChannelUtils;
import com.qihoo.appstore.common.utils.DeviceInfoUtils;
import com.qihoo.appstore.common.utils.LogUtils;
import com.qihoo.appstore.common.utils.PackageUtils;
import com.qihoo.appstore.common.utils.PrefUtils;

public class UpdateUtils {
   static Handler handler = new Handler(Looper.getMainLooper());
   /**
    * Starts at -1, so the first scheduleCheck with any other value clears pending posts and stores
    * the new frequency.
    */
   static int checkFrequency = -1;
   private static Runnable checkRunnable = new CheckUpdateRunnable();

   private static String getUpgradeUrl() {
      return "https://openbox.mobilem.360.cn/index/upgrade?";
   }

   /**
    * The query holds the caller's package name and its version code twice, as version and
    * apk_version. Then come the SDK level, channel, device id and model, a fixed SDK version and
    * the update source tag.
    */
   public static String buildUpgradeUrl(Context ctx, String selfPackageName) {
      String url = getUpgradeUrl();
      StringBuilder sb = new StringBuilder(url);
      sb.append("package=").append(selfPackageName);
      int selfVersionCode = DeviceInfoUtils.getVersionCode(ctx, selfPackageName);
      sb.append("&version=").append(selfVersionCode);
      sb.append("&apk_version=").append(selfVersionCode);
      sb.append("").append(Build.VERSION.SDK_INT);
      sb.append("").append(ChannelUtils.getChannel(ctx, selfPackageName));
      sb.append("").append(DeviceInfoUtils.getDeviceId(ctx));
      sb.append("").append(DeviceInfoUtils.getDeviceModel(ctx));
      sb.append("&sdk_version=").append("7.0.3");
      sb.append("").append(2001);
      sb.append("&src=update");
      // When isInstalled reports the package, its version name follows, then 1 for a non-system
      // app or 2 for a system app; otherwise 0 is appended.
      if(PackageUtils.isInstalled(AppContext.getContext(),"")) {
         PackageUtils.preparePackage("");
         String appVersionName = "";
         PackageInfo info = PackageUtils.getPackageInfo(ctx, "");
         if(info != null) {
            appVersionName = info.versionName;
         }

         sb.append("").append(appVersionName);
         if(!AppInstallUtils.isSystemApp("")) {
            sb.append("").append(1);
         } else {
            sb.append("").append(2);
         }
      } else {
         sb.append("").append(0);
      }

      if(LogUtils.isDebug()) {
      }

      return sb.toString();
   }

   public static int startAppStoreToUpdate(Context ctx, String pkg, boolean autoDownload) {
      int resultCode = 0;

      try {
         boolean checkResult = ((Boolean)PrefUtils.get("pref_key_is_appstore_signature_correct", Boolean.valueOf(false))).booleanValue();
         // Checks run in order and the first failure sets the code: -4 for a missing or false
         // signature flag, -1 for an empty package, -2 when isInstalled reports false. 0 means the
         // store was launched, and any exception gives -3.
         if(!checkResult) {
            resultCode = -4;
         } else if(TextUtils.isEmpty(pkg)) {
            resultCode = -1;
         } else if(!PackageUtils.isInstalled(ctx, "")) {
            resultCode = -2;
         } else {
            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage("");
            intent.putExtra("from_out_side_start_type", 1302);
            intent.putExtra("startype", 1302);
            intent.addFlags(268435456);
            // Older store versions get a search-style launch with the package as search_content;
            // newer ones get the package and the autoDownload flag directly.
            if(isAppStoreOutdated(ctx)) {
               intent.putExtra("activityKey", "appInfo");
               intent.putExtra("search_content", pkg);
               intent.putExtra("exit_directly", true);
               ctx.startActivity(intent);
            } else {
               intent.putExtra("start_activity_index", 30);
               intent.putExtra("from_out_side", pkg);
               intent.putExtra("pkg_name", pkg);
               intent.putExtra("auto_download", autoDownload);
               intent.putExtra("exit_directly", true);
               ctx.startActivity(intent);
            }
         }
      } catch (Exception e) {
         if(LogUtils.isDebug()) {
            Log.e("UpdateUtils", "startAppStoreToUpdate fail", e);
         }

         resultCode = -3;
      }

      return resultCode;
   }

   private static boolean isAppStoreOutdated(Context context) {
      PackageManager pm = context.getPackageManager();

      try {
         PackageInfo info = pm.getPackageInfo("", 0);
         // A version code of 199801 or more counts as current; lower codes or a missing package
         // count as outdated.
         if(info.versionCode >= 199801) {
            return false;
         }
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }

      return true;
   }

   public static void scheduleCheck(int next) {
      if(checkFrequency != next) {
         handler.removeCallbacks(checkRunnable);
         checkFrequency = next;
      }

      // Divides one day in milliseconds by the frequency: a frequency of 4 gives 21600000 ms, six
      // hours, and a frequency of 0 throws ArithmeticException.
      long delay = 86400000L / (long) checkFrequency;
      handler.postDelayed(checkRunnable, delay);
   }

   public static void reportStartType(Context ctx, int startType) {
      Intent t = null;

      // The service intent and the content-provider insert each have their own try, so a failure
      // in one still lets the other report the start type.
      try {
         t = new Intent();
         t.setAction("com.qihoo.appstore.ACTION_DAEMON_CORE_SERVICE");
         t.setPackage("");
         t.putExtra("startType", startType);
         t.putExtra("start_type_app_package_name", ctx.getPackageName());
         ctx.startService(t);
      } catch (Exception e) {
         if(LogUtils.isDebug()) {
            e.printStackTrace();
         }
      }

      try {
         String uri = "content://com.qihoo.appstore.account.syncprovider/startapp";
         ContentValues values = new ContentValues();
         values.put("startType", Integer.valueOf(startType));
         values.put("start_type_app_package_name", ctx.getPackageName());
         ctx.getContentResolver().insert(Uri.parse(uri), values);
      } catch (Exception e) {
         if(LogUtils.isDebug()) {
            e.printStackTrace();
         }
      }

   }
}
