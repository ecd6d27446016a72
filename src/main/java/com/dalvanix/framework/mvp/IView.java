/*
 * Declares the view side of an MVP setup: context access, activity launching, toasts and a loading
 * dialog.
 */
package com.dalvanix.framework.mvp;

import android.content.Context;
import android.content.Intent;

public interface IView {

    Context getContext();

    void startActivity(Intent intent, boolean finish);

    void showToast(String text);

    void showToast(int strId);

    void showLoadingDialog();

    void dismissLoadingDialog();
}
