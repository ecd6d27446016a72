package com.qihoo.appstore.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.qihoo.appstore.common.apkcleanup.DownloadTask;

import java.io.File;

/** Hands a downloaded APK to the system package installer. */
public class InstallManager {
   private static final InstallManager instance = new InstallManager();

   public static InstallManager getInstance() {
      return instance;
   }

   public void install(Context ctx, DownloadTask task) {
      File apk = new File(task.savePath);
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if(Build.VERSION.SDK_INT >= 24) {
         // file:// uris may not leave the app from N on: share it through the app's FileProvider
         intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
         intent.setDataAndType(FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", apk), "application/vnd.android.package-archive");
      } else {
         intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
      }
      ctx.startActivity(intent);
   }
}
