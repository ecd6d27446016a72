package com.qihoo.appstore.common.apkcleanup;

import android.os.AsyncTask;

/** Deletes the downloaded APKs off the main thread. */
class ApkCleanTask extends AsyncTask<Void, Void, Void> {
   private final ApkCleaner cleaner;

   ApkCleanTask(ApkCleaner cleaner) {
      this.cleaner = cleaner;
   }

   @Override
   protected Void doInBackground(Void... params) {
      cleaner.deleteApkFiles();
      return null;
   }
}
