/*
 * Runs the first step of either registration or password recovery, chosen by the registration
 * extra. It checks the phone number, fetches an image verification code, asks the server to send
 * an SMS code, and then passes the phone and SMS code on to step two. The image is decoded from
 * the raw response body into mImageVerifyCodeBitmap, replaced on each reload and recycled on
 * destroy. The send button's tag holds the seconds left in a 60-second countdown that keeps the
 * button disabled between requests. Step two is started with request code 1, and a RESULT_OK reply
 * closes this screen as well.
 */
package com.norberex.ly.ui.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.TransparentNavigationBar;
import com.dalvanix.framework.common.StringUtils;
import com.dalvanix.framework.context.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import okhttp3.ResponseBody;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_registration_or_forget_password_step_one)
public class RegistrationOrForgetPasswordStepOneActivity extends BaseActivity {

    /**
     * True for registration and false for password recovery; it picks the title, the scene string
     * sent with the image request, and which SMS endpoint is called.
     */
    @Extra
    boolean registration;

    @ViewById
    TransparentNavigationBar mNavigationBar;

    @ViewById
    EditText mPhoneNumberEditText;
    @ViewById
    EditText mVerificationCodeEditText;
    @ViewById
    EditText mImageCodeEditText;
    @ViewById
    ImageView mImageCodeImageView;

    @ViewById
    TextView mSendVerificationCodeButton;

    /**
     * The current verification image; it is null until the first successful load, which the focus
     * listener checks to decide whether to fetch one.
     */
    private Bitmap mImageVerifyCodeBitmap;

    private LoadDialog mLoadDialog;

    @AfterViews
    public void init() {
        mNavigationBar.setTitleText(registration ? R.string.registration : R.string.password_forget);
        mLoadDialog = new LoadDialog(this, false);
        // Pressing Done on the SMS code field acts like the next-step button; returning false
        // leaves the keyboard's default handling in place.
        mVerificationCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onNextStepButtonClick();
                }
                return false;
            }
        });
        // When the image-code field gains focus, a phone number has been typed and no image has
        // loaded yet, an image is fetched automatically.
        mImageCodeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mImageVerifyCodeBitmap == null && !TextUtils.isEmpty(mPhoneNumberEditText.getText())) {
                        onImageCodeImageViewClick();
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one used to start step two, which returns RESULT_OK only after
        // registration or the password change succeeds, so both steps close together.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mImageVerifyCodeBitmap != null && !mImageVerifyCodeBitmap.isRecycled()) {
            mImageVerifyCodeBitmap.recycle();
        }
    }


    @Click(R.id.mImageCodeImageView)
    public void onImageCodeImageViewClick() {
        // The image request carries the phone number, so an empty or malformed number is rejected
        // with a toast before any request is made.
        String phone = mPhoneNumberEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), "电话号码不能为空!");
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(getApplicationContext(), "手机号格式不正确!");
        } else {
            Apis api = RetrofitUtil.createApi(Apis.class);
            // The scene string is "register" or "forgetPwd", depending on the registration flag.
            Observable<ResponseBody> call = api.getImageVerifyCode(phone, registration ? "register" : "forgetPwd");
            call.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            // The previous image is recycled before it is replaced, so repeated
                            // reloads do not keep old pixels in memory.
                            if (mImageVerifyCodeBitmap != null && !mImageVerifyCodeBitmap.isRecycled()) {
                                mImageVerifyCodeBitmap.recycle();
                            }
                            // If the body is not a decodable image, decodeStream returns null and
                            // the view is cleared; the focus listener can then fetch again the
                            // next time the field gains focus.
                            mImageVerifyCodeBitmap = BitmapFactory.decodeStream(responseBody.byteStream());
                            mImageCodeImageView.setImageBitmap(mImageVerifyCodeBitmap);
                            // The typed code belonged to the previous image, so it is cleared and
                            // focus moves to the field for the new entry.
                            mImageCodeEditText.setText("");
                            mImageCodeEditText.requestFocus();
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(getApplicationContext(), "请求异常，请稍后再试!");
                            onComplete();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

    @Click(R.id.mSendVerificationCodeButton)
    public void onSendVerifyCodeButtonClick() {
        String phone = mPhoneNumberEditText.getText().toString();
        String imageVerifyCode = mImageCodeEditText.getText().toString();
        // The typed image code is required here because both SMS endpoints receive it along with
        // the phone.
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), "电话号码不能为空!");
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(getApplicationContext(), "电话号码格式不正确!");
        } else if (TextUtils.isEmpty(imageVerifyCode)) {
            ToastUtils.show(getApplicationContext(), "图形验证码不能为空!");
        } else {
            // The loading dialog shown here is dismissed in onComplete below.
            mLoadDialog.show();
            Apis api = RetrofitUtil.createApi(Apis.class);
            Observable<BasicResult> call = registration ? api.sendRegistrationVerifyCode(phone, imageVerifyCode) : api.sendForgetPasswordVerifyCode(phone, imageVerifyCode);
            call.subscribeOn(Schedulers.io())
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
                            // Starts the countdown. The tag stores seconds left, starting at 60
                            // with the button disabled. Each tick, one second after the previous
                            // one, decrements it: 60 becomes 59 and shows "59s", and so on. The
                            // tick that reaches 0 restores the label, re-enables the button and
                            // clears the tag, about 60 seconds after sending.
                            mSendVerificationCodeButton.setTag(Integer.valueOf(60));
                            mSendVerificationCodeButton.setText("60s");
                            mSendVerificationCodeButton.setEnabled(false);
                            mSendVerificationCodeButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The runnable reposts itself with this, so a single chain of
                                    // ticks runs after each successful send while the button stays
                                    // disabled.
                                    Integer time = (Integer) mSendVerificationCodeButton.getTag();
                                    time--;
                                    if (time > 0) {
                                        mSendVerificationCodeButton.setText(String.format("%ds", time));
                                        mSendVerificationCodeButton.setTag(time);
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

    @Click(R.id.mNextStepButton)
    public void onNextStepButtonClick() {
        // Only the phone format and the presence of an SMS code are checked here; the code itself
        // is submitted to the server in step two.
        String phone = mPhoneNumberEditText.getText().toString();
        String verifyCode = mVerificationCodeEditText.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), "电话号码不能为空!");
        } else if (!StringUtils.isPhone(phone)) {
            ToastUtils.show(getApplicationContext(), "电话号码格式不正确!");
        } else if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.show(getApplicationContext(), "短信验证码不能为空!");
        } else {
            // Starts step two with request code 1 so that onActivityResult can close this screen
            // after step two succeeds.
            RegistrationOrForgetPasswordStepTwoActivity_.intent(this)
                    .phone(phone)
                    .verifyCode(verifyCode)
                    .registration(registration)
                    .startForResult(1);
        }
    }
}
