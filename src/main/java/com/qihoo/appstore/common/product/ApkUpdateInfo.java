/*
 * Holds one offered update and turns it into a DownloadTask whose key and target file both derive
 * from the package name and version code.
 */
package com.qihoo.appstore.common.product;

import com.qihoo.appstore.common.apkcleanup.DownloadTask;
import com.qihoo.appstore.common.download.StoragePaths;

import java.io.File;

/** A newer version of a package offered by the update server. */
public class ApkUpdateInfo {
   public final String packageName;
   public final int versionCode;
   public final String downloadUrl;

   public ApkUpdateInfo(String packageName, int versionCode, String downloadUrl) {
      this.packageName = packageName;
      this.versionCode = versionCode;
      this.downloadUrl = downloadUrl;
   }

   public String getTaskKey() {
      // For example, com.example.app at version 42 gives com.example.app_42, so one version always
      // maps to one task key.
      return packageName + "_" + versionCode;
   }

   public DownloadTask toDownloadTask() {
      String key = getTaskKey();
      // That task saves to com.example.app_42.apk in the download dir.
      return new DownloadTask(key, downloadUrl, new File(StoragePaths.getInstance().getDownloadDir(), key + ".apk").getPath());
   }
}
