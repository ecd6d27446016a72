/*
 * Entry screen for password settings that opens either the login-password or the pay-password
 * editor. The pay-password button's label shows whether a pay password already exists.
 */
package com.norberex.ly.ui.activities.user;

import android.text.TextUtils;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.bean.User;
import com.dalvanix.framework.context.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_password_settings)
public class PasswordSettingsActivity extends BaseActivity {
    @ViewById
    TextView mResetPayPasswordButton;

    @AfterViews
    public void init() {
        if (User.get() == null) {
            ToastUtils.show(getApplicationContext(), R.string.toast_not_login);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning from the pay-password editor updates the label.
        // An empty pay password shows the set label, and any other value shows the reset label.
        User user = User.get();
        if (user != null) {
            mResetPayPasswordButton.setText(TextUtils.isEmpty(user.getPayPassword()) ? R.string.set_pay_password : R.string.reset_pay_password);
        }
    }

    @Click(R.id.reset_login_password_button)
    public void onResetLoginPasswordButtonClick() {
        ModifyLoginPasswordActivity_.intent(this).start();
    }

    @Click(R.id.reset_pay_password_button)
    public void onResetPayPasswordButtonClick() {
        ModifyPayPasswordActivity_.intent(this).start();
    }
}
