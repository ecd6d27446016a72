/*
 * Decides whether downloads may start from the active network's state, read fresh on each call;
 * AppContext.init must have run first, or the context here is null.
 */
package com.qihoo.appstore.common.policy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.appstore.common.utils.AppContext;

/** Update downloads run only on a connected, unmetered network. */
public class DownloadPolicy {
   private static final DownloadPolicy instance = new DownloadPolicy();

   public static DownloadPolicy getInstance() {
      return instance;
   }

   public boolean isDownloadAllowed() {
      ConnectivityManager cm = (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = cm.getActiveNetworkInfo();
      // No active network gives false, and so does a connected network the system reports as
      // metered.
      return info != null && info.isConnected() && !cm.isActiveNetworkMetered();
   }
}
