package com.qihoo.appstore.common.download;

import android.content.Context;
import android.os.Environment;

import com.qihoo.appstore.common.utils.AppContext;

import java.io.File;

/** Where downloaded APKs are kept: the app's external Download dir, else its internal one. */
public class StoragePaths {
   private static final StoragePaths instance = new StoragePaths();

   public static StoragePaths getInstance() {
      return instance;
   }

   public String getDownloadDir() {
      Context ctx = AppContext.getContext();
      File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
      return (dir != null ? dir : new File(ctx.getFilesDir(), "download")).getPath();
   }
}
