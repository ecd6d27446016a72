/*
 * Groups shared-preference key strings in Share, plus a Variable helper that reads one of those
 * keys to decide whether debug settings apply.
 */
package com.norberex.ly.utils;

import com.norberex.ly.Application;

/**
 * key 键值对
 * shard preference 常量
 */
public class Constants {
    public static class Share {
        public static final String
                SHARE_IS_DEBUG_REWRITE = "is_debug_rewrite",
                SHARE_NAME = "norberex_property",
                SHARE_NOT_UPGRADE_COUNT = "not_upgrade_count",
                SHARE_INSTALL_APK_NOTIFICATION = "install_apk_notification",
                SHARE_DOWNLOAD_URL = "download_url",
                SHARE_IMEI = "imei",
                SHARE_BOOK_AUTO_BUY = "book_auto_buy",
                SHARE_SERVER_VERSION_CODE = "server_version_code",
                SHARE_SERVER_VERSION_NAME = "server_version_name";
    }

    public static class Variable {
        /**
         * @return true 表示变成 Debug版本配置
         */
        public static boolean IS_DEBUG() {
            // Reads the is_debug_rewrite flag through SharedPrefsUtil with the global
            // Application.instance context, falling back to false. It is read again on every call
            // rather than cached, so a change to the stored value shows up at the next call.
            boolean isDebug = SharedPrefsUtil.getBoolean(Application.instance, Share.SHARE_IS_DEBUG_REWRITE, false);
            return isDebug;
        }
    }
}
