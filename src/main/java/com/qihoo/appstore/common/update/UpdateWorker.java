/*
 * Performs the update steps: verifying the signature and caching the result, querying the server
 * for update info into an UpdateTask, and downloading or installing an update. verifySignature
 * writes the preference that UpdateUtils.startAppStoreToUpdate checks first. Until verifySignature
 * has returned true, that launch fails with -4.
 */
package com.qihoo.appstore.common.update;

import android.text.TextUtils;

import com.qihoo.appstore.common.InstallManager;
import com.qihoo.appstore.common.download.DownloadManager;
import com.qihoo.appstore.common.apkcleanup.DownloadTask;
import com.qihoo.appstore.common.policy.DownloadPolicy;
import com.qihoo.appstore.common.product.ApkUpdateInfo;
import com.qihoo.appstore.common.utils.AppContext;
import com.qihoo.appstore.common.utils.FileUtils;
import com.qihoo.appstore.common.utils.LogUtils;
import com.qihoo.appstore.common.utils.PrefUtils;
import com.qihoo.appstore.common.utils.SignatureVerifier;
import com.qihoo.appstore.common.utils.httpdownload.HttpStringFetcher;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateWorker {
   public UpdateWorker() {
   }

   public boolean verifySignature() {
      boolean result = SignatureVerifier.verify("", null);
      PrefUtils.put("pref_key_is_appstore_signature_correct", Boolean.valueOf(result));
      return result;
   }

   public boolean queryUpdateInfo(UpdateTask updateTask) {
      UpdateUtils.reportStartType(AppContext.getContext(), 2001);
      boolean result = true;
      // An empty queryUrl is filled from buildUpgradeUrl with the task's package name and kept on
      // the task for later calls.
      if(TextUtils.isEmpty(updateTask.queryUrl)) {
         updateTask.queryUrl = UpdateUtils.buildUpgradeUrl(AppContext.getContext().getApplicationContext(), updateTask.packageName);
         LogUtils.log("UpdateWorker", "updateTask.queryUrl: " + updateTask.queryUrl);
      }

      if(updateTask != null && !TextUtils.isEmpty(updateTask.queryUrl)) {
         HttpStringFetcher fetcher = new HttpStringFetcher(true);
         String response = fetcher.fetch(updateTask.queryUrl);
         // Returns false on an empty response or JSON that fails to parse; a successful parse also
         // hands the whole JSON to AutoDownloadPolicy.
         if(!TextUtils.isEmpty(response)) {
            try {
               JSONObject json = new JSONObject(response);
               updateTask.parseResponse(json);
               AutoDownloadPolicy.getInstance().applyConfig(json);
               LogUtils.log("UpdateWorker", "queryUpdateInfo response = " + response);
            } catch (JSONException e) {
               e.printStackTrace();
               result = false;
            }
         } else {
            result = false;
         }
      } else {
         result = false;
      }

      return result;
   }

   public boolean downloadUpdate(ApkUpdateInfo info) {
      DownloadTask task = DownloadManager.getInstance().findTask(info.getTaskKey());
      if(task == null) {
         task = info.toDownloadTask();
      }

      // An existing task found by key is reused; when policy forbids downloading, an active task
      // is stopped before the file check below.
      if(!DownloadPolicy.getInstance().isDownloadAllowed() && task.isActive()) {
         task.stop();
      }

      // With no saved file the task is queued in DownloadManager; otherwise the existing file is
      // installed. True is returned on every path that completes.
      if(TextUtils.isEmpty(task.savePath) || !FileUtils.exists(task.savePath)) {
         DownloadManager.getInstance().addTask(task);
      } else {
         InstallManager.getInstance().install(AppContext.getContext(), task);
      }

      return true;
   }
}
