/*
 * Tells whether WeChat is installed by passing its package name to the shared isAppInstalled
 * extension.
 */
package com.dalvanix.framework.common;

import android.content.Context;

import com.dalvanix.framework.extension.ContextKt;

public class AppUtils {

    private static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";

    /**
     * 微信是否安装
     */
    public static boolean isWeChantInstall(Context context) {
        return ContextKt.isAppInstalled(context, WECHAT_PACKAGE_NAME);
    }
}
