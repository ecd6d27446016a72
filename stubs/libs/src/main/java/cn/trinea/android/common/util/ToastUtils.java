// Stand-in for Trinea's android-common ToastUtils (cn.trinea.android.common.util), not served by any registry: a short toast.
package cn.trinea.android.common.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getResources().getText(resId));
    }
}
