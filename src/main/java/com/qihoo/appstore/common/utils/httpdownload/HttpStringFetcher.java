/*
 * Makes one blocking GET, so it must not run on Android's main thread; every failure comes back as
 * null and is only logged, so callers cannot tell a timeout from an HTTP error. The connection is
 * disconnected in the finally block on every path.
 */
package com.qihoo.appstore.common.utils.httpdownload;

import com.qihoo.appstore.common.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** GETs a URL and returns the body as UTF-8 text, or null on any failure or non-200 reply. */
public class HttpStringFetcher {
   private final boolean followRedirects;

   public HttpStringFetcher(boolean followRedirects) {
      this.followRedirects = followRedirects;
   }

   public String fetch(String url) {
      HttpURLConnection conn = null;
      try {
         conn = (HttpURLConnection) new URL(url).openConnection();
         // When false, a 3xx reply is not followed and ends as null at the 200 check.
         conn.setInstanceFollowRedirects(followRedirects);
         conn.setConnectTimeout(15000);
         // Each timeout is 15 seconds; the read timeout applies to each read, so a slow trickle
         // can take longer in all.
         conn.setReadTimeout(15000);
         // Any status but 200, 206 included, gives null.
         if(conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            LogUtils.log("HttpStringFetcher", "HTTP " + conn.getResponseCode() + " for " + url);
            return null;
         }
         InputStream in = conn.getInputStream();
         ByteArrayOutputStream out = new ByteArrayOutputStream();
         try {
            byte[] buf = new byte[4096];
            int n;
            while((n = in.read(buf)) != -1) {
               out.write(buf, 0, n);
            }
         } finally {
            in.close();
         }
         // Decoded as UTF-8 whatever charset the server declares.
         return out.toString("UTF-8");
      } catch (Exception e) {
         LogUtils.log("HttpStringFetcher", "fetch failed: " + e);
         return null;
      } finally {
         if(conn != null) {
            conn.disconnect();
         }
      }
   }
}
