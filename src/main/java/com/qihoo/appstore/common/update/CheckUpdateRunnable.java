package com.qihoo.appstore.common.update;

import com.qihoo.appstore.common.utils.AppContext;

/** The scheduled check: queries the server off the main thread, downloads if allowed, then schedules the next check. */
class CheckUpdateRunnable implements Runnable {
   @Override
   public void run() {
      new Thread(new Runnable() {
         @Override
         public void run() {
            UpdateWorker worker = new UpdateWorker();
            UpdateTask task = new UpdateTask(AppContext.getContext().getPackageName());
            if(worker.queryUpdateInfo(task) && task.updateInfo != null && AutoDownloadPolicy.getInstance().isAutoDownload()) {
               worker.downloadUpdate(task.updateInfo);
            }
            UpdateUtils.scheduleCheck(UpdateUtils.checkFrequency);
         }
      }, "CheckUpdate").start();
   }
}
