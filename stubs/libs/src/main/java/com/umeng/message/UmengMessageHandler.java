// Stand-in for Umeng push (com.umeng.message), whose served 6.0.1 lacks setDebugMode and bundles native code: message handler.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    /** The notification to show for msg; none by default. */
    public Notification getNotification(Context context, UMessage msg) {
        return null;
    }

    /** Shows the notification that getNotification builds. */
    public void dealWithNotificationMessage(Context context, UMessage msg) {
        Notification notification = getNotification(context, msg);
        if (notification != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify((int) System.currentTimeMillis(), notification);
        }
    }
}
