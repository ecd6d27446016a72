/*
 * Runs the second step of registration or password recovery. It checks the new password and its
 * confirmation, hashes the password, and submits it with the phone and SMS code received from step
 * one. The registration extra picks the title, whether the protocol link is shown, and which
 * endpoint is called. When the server accepts the result, it sets RESULT_OK and finishes, and the
 * first step then closes as well.
 */
package com.norberex.ly.ui.activities.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.ui.activities.BrowserActivity_;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.TransparentNavigationBar;
import com.dalvanix.framework.common.MD5Util;
import com.dalvanix.framework.common.StringUtils;
import com.dalvanix.framework.context.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_registration_or_forget_password_step_two)
public class RegistrationOrForgetPasswordStepTwoActivity extends BaseActivity {

    /**
     * Phone number passed in from step one; it is checked again before submitting.
     */
    @Extra
    String phone;
    /**
     * SMS code typed in step one, submitted unchanged with the new password.
     */
    @Extra
    String verifyCode;
    @Extra
    boolean registration;

    @ViewById
    TransparentNavigationBar mNavigationBar;
    @ViewById
    EditText mPasswordEditText;
    @ViewById
    EditText mConfirmPasswordEditText;
    @ViewById
    View mProtocolContainerView;

    private LoadDialog mLoadDialog;

    @AfterViews
    public void init() {
        mNavigationBar.setTitleText(registration ? R.string.registration : R.string.password_forget);
        mLoadDialog = new LoadDialog(this, false);
        // The protocol link applies only to registration, so it is hidden during password
        // recovery.
        mProtocolContainerView.setVisibility(registration ? View.VISIBLE : View.GONE);
        // Pressing Done on the confirmation field submits the form the same way the finish button
        // does.
        mConfirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onFinishButtonClick();
                }
                return false;
            }
        });
    }

    @Click(R.id.mProtocolTextView)
    public void onProtocolClick() {
        BrowserActivity_.intent(this).url("http://web.portal.example/web/xieyi.html").name(getString(R.string.registration_protocol_)).start();
    }

    @Click(R.id.mFinishButton)
    public void onFinishButtonClick() {
        String password = mPasswordEditText.getText().toString();
        String confirmPassword = mConfirmPasswordEditText.getText().toString();
        if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(getApplicationContext(), "手机号格式不正确!");
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getApplicationContext(), "密码不能为空！");
        } else if (password.length() < 6) {
            ToastUtils.show(getApplicationContext(), "密码不能少于6位！");
        } else if (TextUtils.isEmpty(confirmPassword)) {
            ToastUtils.show(getApplicationContext(), "确认密码不能为空！");
        } else if (!password.equals(confirmPassword)) {
            ToastUtils.show(getApplicationContext(), "确认密码不一致，请重新输入！");
            // On a mismatch only the confirmation is cleared, so the first password entry is kept
            // for the retry.
            mConfirmPasswordEditText.setText("");
            mConfirmPasswordEditText.requestFocus();
        } else {
            // Apis.PASSWORD_DELAY is appended before MD5 hashing, so the digest is sent in place
            // of the typed password.
            password = MD5Util.encrypt(password + Apis.PASSWORD_DELAY);
            mLoadDialog.show();
            Apis api = RetrofitUtil.createApi(Apis.class);
            Observable<BasicResult> call = registration ? api.registration(phone, password, verifyCode) : api.modifyPasswordByFind(phone, password, verifyCode);
            call.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BasicResult>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(BasicResult result) {
                            // A response that arrives but is not OK shows the server's message and
                            // keeps the screen open for another attempt.
                            if (result.isOk()) {
                                ToastUtils.show(getApplicationContext(), registration ? "注册成功!" : "密码修改成功");
                                // RESULT_OK tells step one, which started this screen with request
                                // code 1, to finish too.
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                ToastUtils.show(getApplicationContext(), result.message);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(getApplicationContext(), "请求异常，请稍后再试!");
                            // An Observer receives either onError or onComplete but not both, so
                            // onComplete is called here by hand to dismiss the loading dialog on
                            // failure as well.
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                            mLoadDialog.dismiss();
                        }
                    });
        }
    }
}
