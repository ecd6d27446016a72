/*
 * Checks an old and a new login password typed into three fields and, once every check passes,
 * sends both values to the server, each after appending Apis.PASSWORD_DELAY and running
 * MD5Util.encrypt; a success closes the screen.
 */
package com.norberex.ly.ui.activities.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.dalvanix.framework.common.MD5Util;
import com.dalvanix.framework.context.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_modity_login_password)
public class ModifyLoginPasswordActivity extends BaseActivity {
    /**
     * Blocking progress dialog created in init, shown while the request runs and dismissed in
     * onComplete.
     */
    private LoadDialog mLoadDialog;
    @ViewById
    EditText mOldPasswordEditText;

    @ViewById
    EditText mNewPasswordEditText;

    @ViewById
    EditText mConformNewPasswordEditText;

    @AfterViews
    public void init() {
        mLoadDialog = new LoadDialog(this, false);
    }

    /**
     * Save action on the navigation bar's right button. Checks run in order and stop at the first
     * failure: old empty, new empty, new shorter than 6 characters, confirmation empty,
     * confirmation different. For example, a new password "abc12" is rejected for its length
     * before the confirmation is looked at.
     */
    @Override
    public void onRightClick(View v) {
        String oldPassword = mOldPasswordEditText.getText().toString();
        String newPassword = mNewPasswordEditText.getText().toString();
        String confirmNewPassword = mConformNewPasswordEditText.getText().toString();

        if (TextUtils.isEmpty(oldPassword)) {
            ToastUtils.show(getApplicationContext(), "旧密码不能为空!");
        } else if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.show(getApplicationContext(), "新密码不能为空!");
        } else if (newPassword.length() < 6) {
            ToastUtils.show(getApplicationContext(), "密码不能少于6位！");
        } else if (TextUtils.isEmpty(confirmNewPassword)) {
            ToastUtils.show(getApplicationContext(), "确认密码不能为空!");
        } else if (!confirmNewPassword.equals(newPassword)) {
            ToastUtils.show(getApplicationContext(), "确认密码与新密码不相同!");
        } else {
            oldPassword = MD5Util.encrypt(oldPassword + Apis.PASSWORD_DELAY);
            // The confirmation value is sent as the new password; the checks above have already
            // made it equal to newPassword.
            confirmNewPassword = MD5Util.encrypt(confirmNewPassword + Apis.PASSWORD_DELAY);

            mLoadDialog.show();
            Apis api = RetrofitUtil.createApi(Apis.class);
            Observable<BasicResult> call = api.modifyPassword(oldPassword, confirmNewPassword);
            call
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BasicResultHandlerObserver<BasicResult>() {
                        @Override
                        public void onSuccess(BasicResult value) {
                            ToastUtils.show(getApplicationContext(), "密码修改成功!");
                            finish();
                        }

                        // A failure shows the exception message and leaves the screen open with
                        // the entered values, so the user can correct them and submit again.
                        @Override
                        public void onFailed(int type, Throwable e, BasicResult value) {
                            ToastUtils.show(getApplicationContext(), e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            mLoadDialog.dismiss();
                        }
                    });
        }
    }
}
