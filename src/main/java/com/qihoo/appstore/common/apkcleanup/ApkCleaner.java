/*
 * Keeps one eagerly created shared cleaner that runs ApkCleanTask on demand. It also offers
 * deleteApkFiles, which removes each file in the download directory whose name ends in apk. clean
 * starts a new task only when none exists or the last one has finished, so calls made while a task
 * is pending or running are ignored.
 */
package com.qihoo.appstore.common.apkcleanup;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.appstore.common.download.StoragePaths;

import java.io.File;

public class ApkCleaner {
   private AsyncTask task;
   private static ApkCleaner instance = new ApkCleaner();

   public static ApkCleaner getInstance() {
      return instance;
   }

   public void clean() {
      if(task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
         this.task = this.createTask();
         this.task.execute(new Void[0]);
      }

   }

   private AsyncTask createTask() {
      return new ApkCleanTask(this);
   }

   final void deleteApkFiles() {
      String downloadDir = StoragePaths.getInstance().getDownloadDir();
      File downloadDirFile = new File(downloadDir);
      if(downloadDirFile != null) {
         try {
            if(downloadDirFile.exists()) {
               File[] files = downloadDirFile.listFiles();
               if(files != null && files.length > 0) {
                  for(File f : files) {
                     // Matching is on the name suffix only, so both app.apk and a file named xapk
                     // match; errors are caught and only printed.
                     if(f.exists() && !TextUtils.isEmpty(f.getName()) && f.getName().endsWith("apk")) {
                        f.delete();
                     }
                  }
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

   }
}
