/*
 * Runs on the executor given to start and streams url into savePath plus ".tmp", renaming that
 * file to savePath only when the copy finishes. The volatile flags are read across threads: active
 * stays true from start until run ends, and stop sets stopped, which the copy loop checks.
 * Failures are logged, not thrown.
 */
package com.qihoo.appstore.common.apkcleanup;

import com.qihoo.appstore.common.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;

/** Downloads url to savePath; the file appears under savePath only once it is complete. */
public class DownloadTask implements Runnable {
   public final String key;
   public final String url;
   public String savePath;
   private volatile boolean active;
   private volatile boolean stopped;

   public DownloadTask(String key, String url, String savePath) {
      this.key = key;
      this.url = url;
      this.savePath = savePath;
   }

   public boolean isActive() {
      return active;
   }

   public void stop() {
      stopped = true;
   }

   public synchronized void start(Executor executor) {
      // The synchronized check means repeated start calls do not queue a second download while one
      // is still running.
      if(!active) {
         active = true;
         stopped = false;
         executor.execute(this);
      }
   }

   @Override
   public void run() {
      File dest = new File(savePath);
      File tmp = new File(savePath + ".tmp");
      HttpURLConnection conn = null;
      try {
         dest.getParentFile().mkdirs();
         conn = (HttpURLConnection) new URL(url).openConnection();
         conn.setConnectTimeout(15000);
         conn.setReadTimeout(30000);
         if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
         }
         InputStream in = conn.getInputStream();
         OutputStream out = new FileOutputStream(tmp);
         try {
            byte[] buf = new byte[8192];
            int n;
            // stopped is checked between reads, so stop takes effect only after the current read
            // returns.
            while(!stopped && (n = in.read(buf)) != -1) {
               out.write(buf, 0, n);
            }
         } finally {
            in.close();
            out.close();
         }
         // A stopped download or a failed rename deletes the partial file, so savePath never gets
         // an incomplete download.
         if(stopped || !tmp.renameTo(dest)) {
            tmp.delete();
         }
      } catch (IOException e) {
         LogUtils.log("DownloadTask", "download failed: " + e);
         tmp.delete();
      } finally {
         if(conn != null) {
            conn.disconnect();
         }
         // This is reset even after a failure, so the task can be started again.
         active = false;
      }
   }
}
