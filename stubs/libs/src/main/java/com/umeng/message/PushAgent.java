// Stand-in for Umeng push (com.umeng.message), whose served 6.0.1 lacks setDebugMode and bundles native code.
package com.umeng.message;

import android.content.Context;

import com.taobao.accs.ACCSManager;

/**
 * There is no push service here: registering fails and no message arrives by itself. Messages
 * handed to the handlers (getMessageHandler, getNotificationClickHandler) take the app's paths.
 */
public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

    public static PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        ACCSManager.mContext = app != null ? app : context;
        return INSTANCE;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setDebugMode(boolean debugMode) {
    }

    public void register(IUmengRegisterCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "no push service");
        }
    }

    public void enable(IUmengCallback callback) {
        if (callback != null) {
            callback.onFailure("-1", "no push service");
        }
    }

    /** Empty: this device has no push registration. */
    public String getRegistrationId() {
        return "";
    }
}
