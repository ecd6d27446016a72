package com.qihoo.appstore.common.update;

import com.qihoo.appstore.common.product.ApkUpdateInfo;
import com.qihoo.appstore.common.utils.AppContext;
import com.qihoo.appstore.common.utils.DeviceInfoUtils;

import org.json.JSONException;
import org.json.JSONObject;

/** One update query for packageName; updateInfo is set when the server offers a newer version. */
public class UpdateTask {
   /** Update query address; when empty UpdateWorker builds the store's own. Set it to point the SDK at another server. */
   public static String queryUrl;
   public String packageName;
   public ApkUpdateInfo updateInfo;

   public UpdateTask(String packageName) {
      this.packageName = packageName;
   }

   /** Reply: {"version_code": latest version code, "download_url": APK address, "auto_download": optional boolean}. */
   public void parseResponse(JSONObject json) throws JSONException {
      int latest = json.getInt("version_code");
      updateInfo = latest > DeviceInfoUtils.getVersionCode(AppContext.getContext(), packageName)
            ? new ApkUpdateInfo(packageName, latest, json.getString("download_url")) : null;
   }
}
