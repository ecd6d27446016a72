// Stand-in for Bugly's crash report SDK (com.tencent.bugly:crashreport): the served SDK uploads to
// its own server, which can't be reached here, so crashes are left to the app's own handler.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean debug) {
    }
}
