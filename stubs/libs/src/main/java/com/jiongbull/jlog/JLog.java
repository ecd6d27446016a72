// Stand-in for JLog 1.0 (com.jiongbull.jlog), not served by any registry: logging over android.util.Log.
package com.jiongbull.jlog;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

public final class JLog {
    private static String tag = "JLog";
    private static boolean debug = true;

    public static void init(Context context) {
        init(context, true);
    }

    /** debug false leaves out verbose messages; errors are always logged. */
    public static void init(Context context, boolean debug) {
        tag = context.getPackageName();
        JLog.debug = debug;
    }

    public static void e(Throwable throwable) {
        Log.e(tag, "", throwable);
    }

    /** A message with a "%" is a format for args; otherwise the args are appended to it. */
    public static void v(String msg, Object... args) {
        if (debug) {
            Log.v(tag, msg.contains("%") ? String.format(msg, args) : msg + " " + Arrays.toString(args));
        }
    }
}
