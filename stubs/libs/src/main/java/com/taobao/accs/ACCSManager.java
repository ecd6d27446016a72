// Stand-in for the ACCS channel bundled with Umeng push (com.taobao.accs): no push service here; only the context the app reads.
package com.taobao.accs;

import android.content.Context;

public class ACCSManager {
    /** The application context, set by PushAgent.getInstance. */
    public static Context mContext;
}
