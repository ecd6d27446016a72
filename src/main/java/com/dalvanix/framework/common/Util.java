/*
 * Java-callable helpers: one hides the soft keyboard for the focused view, and one forwards
 * dp-to-pixel conversion to the Context extension.
 */
package com.dalvanix.framework.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalvanix.framework.extension.ContextKt;

public class Util {

    /**
     * 关闭软键盘；没有焦点视图时什么也不做
     */
    public static void closeInputMethod(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding needs the focused view's window token, which is why the method returns early
            // when no view has focus.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * 根据手机的分辨率将dp转成为px，与Context.dip2px相同
     */
    public static int dip2px(Context context, float dpValue) {
        return ContextKt.dip2px(context, dpValue);
    }
}
