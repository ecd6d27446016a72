package com.qihoo.appstore.common.update;

import org.json.JSONObject;

/** Whether a scheduled check downloads an offered update by itself, as the server's reply last said. */
public class AutoDownloadPolicy {
   private static final AutoDownloadPolicy instance = new AutoDownloadPolicy();
   private volatile boolean autoDownload;

   public static AutoDownloadPolicy getInstance() {
      return instance;
   }

   public void applyConfig(JSONObject json) {
      autoDownload = json.optBoolean("auto_download", autoDownload);
   }

   boolean isAutoDownload() {
      return autoDownload;
   }
}
