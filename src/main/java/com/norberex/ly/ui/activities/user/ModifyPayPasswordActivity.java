/*
 * Sets a first payment password or resets an existing one for the logged-in user. init picks the
 * mode by whether the user's stored pay password is empty. First-set mode hides the verification
 * section and calls setPayPassword. Reset mode needs an SMS code requested for the displayed phone
 * and calls modifyPayPassword with that code. isFirstSetPayPassword ties init, the submit checks
 * and the success message together, and the send button runs a 60-second countdown kept in its
 * view tag.
 */
package com.norberex.ly.ui.activities.user;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.User;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.RightImageNavigationBar;
import com.dalvanix.framework.common.MD5Util;
import com.dalvanix.framework.context.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_modify_pay_password)
public class ModifyPayPasswordActivity extends BaseActivity {

    @ViewById
    View mVerifyContainerView;

    @ViewById
    TextView mPhoneNumberTextView;

    @ViewById
    TextView mSendVerificationCodeButton;

    @ViewById
    EditText mVerificationCodeEditText;

    @ViewById
    EditText mNewPasswordEditText;

    @ViewById
    EditText mConformNewPasswordEditText;

    @ViewById
    RightImageNavigationBar mNavigatorView;

    private LoadDialog mLoadDialog;

    /**
     * Defaults to true, so with no logged-in user init leaves the screen in first-set mode.
     */
    private boolean isFirstSetPayPassword = true;

    @AfterViews
    public void init() {
        mLoadDialog = new LoadDialog(this, false);
        // With no logged-in user only a toast is shown; the title, verification section and phone
        // field are left as the layout defines them.
        if (User.get() == null) {
            ToastUtils.show(getApplicationContext(), R.string.toast_not_login);
        } else {
            isFirstSetPayPassword = TextUtils.isEmpty(User.get().getPayPassword());
            if (isFirstSetPayPassword) {
                mNavigatorView.setTitleText(R.string.set_pay_password);
                mVerifyContainerView.setVisibility(View.GONE);
            } else {
                mNavigatorView.setTitleText(R.string.reset_pay_password);
                mVerifyContainerView.setVisibility(View.VISIBLE);
            }
            // The phone comes from the user record rather than being typed, and it is the number
            // the verification-code request sends.
            mPhoneNumberTextView.setText(User.get().phone);
        }
    }

    /**
     * Requests a verification code for the displayed phone; an empty number stops at a toast and
     * sends nothing.
     */
    @Click(R.id.mSendVerificationCodeButton)
    public void onSendVerificationCodeButtonClick() {
        String phone = mPhoneNumberTextView.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), "请先输入手机号再获取验证码!");
        } else {
            mLoadDialog.show();
            Apis api = RetrofitUtil.createApi(Apis.class);
            Observable<BasicResult> call = api.sendModifyPayPasswordVerifyCode(phone);
            call
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BasicResultHandlerObserver<BasicResult>() {
                        @Override
                        public void onFailed(int type, Throwable e, BasicResult value) {
                            ToastUtils.show(getApplicationContext(), e.getMessage());
                        }

                        @Override
                        public void onSuccess(BasicResult value) {
                            ToastUtils.show(getApplicationContext(), "验证码发送成功!");
                            // The tag holds the remaining seconds as an Integer, and the button
                            // stays disabled while counting. Trace: tag 60 shows "60s", and each
                            // tick 1000 ms later decrements it and shows 59s down to 1s. The tick
                            // that brings it to 0 restores the label, re-enables the button and
                            // clears the tag, 60 seconds after the success.
                            mSendVerificationCodeButton.setTag(60);
                            mSendVerificationCodeButton.setText("60s");
                            mSendVerificationCodeButton.setEnabled(false);
                            mSendVerificationCodeButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Integer time = (Integer) mSendVerificationCodeButton.getTag();
                                    time--;
                                    if (time > 0) {
                                        mSendVerificationCodeButton.setText(String.format("%ds", time));
                                        mSendVerificationCodeButton.setTag(time);
                                        // Reposts this same Runnable, so the countdown keeps
                                        // advancing one second at a time until it reaches zero.
                                        mSendVerificationCodeButton.postDelayed(this, 1000);
                                    } else {
                                        mSendVerificationCodeButton.setText(R.string.send_verification_code);
                                        mSendVerificationCodeButton.setEnabled(true);
                                        mSendVerificationCodeButton.setTag(null);
                                    }
                                }
                            }, 1000);
                        }

                        @Override
                        public void onComplete() {
                            mLoadDialog.dismiss();
                        }
                    });
        }
    }

    /**
     * Submit from the navigation bar's right button. In reset mode the phone and code must be
     * present first. The shared checks then run in order: new password empty, shorter than 6
     * characters, confirmation empty, confirmation different.
     */
    @Override
    public void onRightClick(View v) {
        String phone = mPhoneNumberTextView.getText().toString();
        String verificationCode = mVerificationCodeEditText.getText().toString();
        String newPassword = mNewPasswordEditText.getText().toString();
        String confirmNewPassword = mConformNewPasswordEditText.getText().toString();

        if (!isFirstSetPayPassword) {
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.show(getApplicationContext(), "手机号不能为空");
                return;
            }
            if (TextUtils.isEmpty(verificationCode)) {
                ToastUtils.show(getApplicationContext(), "验证码不能不空!");
                return;
            }
        }

        if (TextUtils.isEmpty(newPassword)) {
            ToastUtils.show(getApplicationContext(), "新的支付密码不能为空!");
        } else if (newPassword.length() < 6) {
            ToastUtils.show(getApplicationContext(), "支付密码不能少于6位！");
        } else if (TextUtils.isEmpty(confirmNewPassword)) {
            ToastUtils.show(getApplicationContext(), "确定密码不能为空!");
        } else if (!newPassword.equals(confirmNewPassword)) {
            ToastUtils.show(getApplicationContext(), "确认密码不一致!");
        } else {
            // Only the confirmed value is run through MD5Util.encrypt, with Apis.PASSWORD_DELAY
            // appended; after the checks above it equals newPassword.
            confirmNewPassword = MD5Util.encrypt(confirmNewPassword + Apis.PASSWORD_DELAY);
            mLoadDialog.show();
            Apis api = RetrofitUtil.createApi(Apis.class);
            Observable<BasicResult> call;

            // First-set mode sends only the new value; reset mode also sends the SMS code the user
            // entered.
            if (isFirstSetPayPassword) {
                call = api.setPayPassword(confirmNewPassword);
            } else {
                call = api.modifyPayPassword(confirmNewPassword, verificationCode);
            }
            call
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BasicResultHandlerObserver<BasicResult>() {
                        // A failure shows the exception message and keeps the screen and its
                        // entered values for another attempt.
                        @Override
                        public void onFailed(int type, Throwable e, BasicResult value) {
                            ToastUtils.show(getApplicationContext(), e.getMessage());
                        }

                        @Override
                        public void onSuccess(BasicResult value) {
                            // Sets the in-memory user's payPassword field to a non-empty value
                            // before showing the mode-specific message and closing.
                            User.get().payPassword = "1";
                            ToastUtils.show(getApplicationContext(), isFirstSetPayPassword ? "支付密码设置成功!" : "支付密码修改成功!");
                            finish();
                        }

                        @Override
                        public void onComplete() {
                            mLoadDialog.dismiss();
                        }
                    });
        }
    }
}
