/*
 * A process-wide registry of download tasks keyed by task.key, reached through getInstance; both
 * methods lock the same instance, so a lookup never sees a half-done add.
 */
package com.qihoo.appstore.common.download;

import com.qihoo.appstore.common.apkcleanup.DownloadTask;
import com.qihoo.appstore.common.policy.DownloadPolicy;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Keeps the download tasks by key and runs them one at a time, when the policy allows. */
public class DownloadManager {
   private static final DownloadManager instance = new DownloadManager();
   private final Map<String, DownloadTask> tasks = new HashMap<>();
   private final ExecutorService executor = Executors.newSingleThreadExecutor();

   public static DownloadManager getInstance() {
      return instance;
   }

   public synchronized DownloadTask findTask(String key) {
      return tasks.get(key);
   }

   public synchronized void addTask(DownloadTask task) {
      // A task whose key is already stored replaces the old entry, and this method does not stop
      // the replaced task.
      tasks.put(task.key, task);
      // When the policy refuses, the task is still stored but not started, and nothing in this
      // class starts it later.
      if(DownloadPolicy.getInstance().isDownloadAllowed()) {
         task.start(executor);
      }
   }
}
