/*
 * Lets a signed-in user replace their bound phone number in three server steps: send a code to the
 * current number, send a code to the new number (proving the old code), then submit the new number
 * and its code from the right-hand action. The current number comes from User.get() into a label,
 * and every later step reads it back from that label. All three requests share one load dialog,
 * run on the IO scheduler and report on the main thread. Each send button then locks itself for a
 * 60-second countdown kept in its view tag, and a successful change is saved into the local User
 * before the screen closes.
 */
package com.norberex.ly.ui.activities.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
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
import com.dalvanix.framework.common.StringUtils;
import com.dalvanix.framework.context.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_modify_phone)
public class ModifyPhoneActivity extends BaseActivity {
    @ViewById
    TextView mPhoneNumberTextView;
    @ViewById
    EditText mOldPhoneVerificationCodeEditText;
    @ViewById
    EditText mNewPhoneVerificationCodeEditText;
    @ViewById
    TextView mSendOldVerificationCodeButton;
    @ViewById
    TextView mSendNewPhoneVerificationCodeButton;
    @ViewById
    EditText mNewPhoneNumberEditText;

    /**
     * Created only in init when a user exists; each request shows it before subscribing and
     * dismisses it in that request's onComplete.
     */
    private LoadDialog mLoadDialog;

    @AfterViews
    public void init() {
        // With no signed-in user this only shows a toast, so the dialog stays unset and the phone
        // label stays as the layout left it.
        if (User.get() == null) {
            ToastUtils.show(getApplicationContext(), R.string.toast_not_login);
        } else {
            mLoadDialog = new LoadDialog(this, false);
            // The label is the sole source of the old number for all three requests, so it must be
            // filled here before any button is used.
            mPhoneNumberTextView.setText(User.get().phone);
        }
    }

    @Click(R.id.send_old_phone_verification_code_button)
    public void onSendOldPhoneVerificationCodeButtonClick() {
        // The number is read from the label rather than typed input, so it is empty only when init
        // found no user or the stored phone was empty.
        String phone = mPhoneNumberTextView.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.show(getApplicationContext(), "请先输入手机号再获取验证码!");
        } else {
            mLoadDialog.show();
            Apis api = RetrofitUtil.createApi(Apis.class);
            Observable<BasicResult> call = api.sendModifyPhoneOldVerifyCode(phone);
            // The request runs on an IO thread, while the callbacks are moved to the main thread
            // because they change views and the dialog.
            call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<BasicResult>() {
                @Override
                public void onFailed(int type, Throwable e, BasicResult value) {
                    ToastUtils.show(getApplicationContext(), e.getMessage());
                }

                @Override
                public void onSuccess(BasicResult value) {
                    ToastUtils.show(getApplicationContext(), "验证码发送成功!");
                    // Disable the button and count down the remaining seconds kept in its tag
                    mSendOldVerificationCodeButton.setTag(60);
                    mSendOldVerificationCodeButton.setText("60s");
                    mSendOldVerificationCodeButton.setEnabled(false);
                    mSendOldVerificationCodeButton.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The tag starts at 60, so the first tick after one second shows
                            // "59s"; the tick that reduces 1 to 0 restores the label, so the
                            // button stays disabled for about 60 seconds.
                            Integer time = (Integer) mSendOldVerificationCodeButton.getTag();
                            --time;
                            if (time > 0) {
                                mSendOldVerificationCodeButton.setText(String.format("%ds", time));
                                mSendOldVerificationCodeButton.setTag(time);
                                // Reposting the same Runnable keeps one chain of ticks per
                                // successful send, with each tick reading and storing the count
                                // through the tag.
                                mSendOldVerificationCodeButton.postDelayed(this, 1000);
                            } else {
                                mSendOldVerificationCodeButton.setText(R.string.send_verification_code);
                                mSendOldVerificationCodeButton.setEnabled(true);
                                // Clearing the tag marks that no countdown is running once the
                                // button is enabled again.
                                mSendOldVerificationCodeButton.setTag(null);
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

    @Click(R.id.send_verification_code_button)
    public void onSendVerificationCodeButtonClick() {
        String oldPhone = mPhoneNumberTextView.getText().toString();
        if (TextUtils.isEmpty(oldPhone)) {
            ToastUtils.show(getApplicationContext(), "请先输入手机号再获取验证码!");
        } else {
            // The code received on the old phone is sent with this request, so the first step has
            // to succeed and be filled in before the new number can get a code.
            String oldVerifyCode = mOldPhoneVerificationCodeEditText.getText().toString();
            if (TextUtils.isEmpty(oldVerifyCode)) {
                ToastUtils.show(getApplicationContext(), "请先输入旧手机号收到的验证码!");
            } else {
                String newPhone = mNewPhoneNumberEditText.getText().toString();
                if (TextUtils.isEmpty(newPhone)) {
                    ToastUtils.show(getApplicationContext(), "请先输入手机号再获取验证码!");
                } else if (!StringUtils.isPhone(newPhone)) {
                    ToastUtils.show(getApplicationContext(), "新手机号格式不正确!");
                } else {
                    mLoadDialog.show();
                    Apis api = RetrofitUtil.createApi(Apis.class);
                    Observable<BasicResult> call = api.sendModifyPhoneNewVerifyCode(oldPhone, newPhone, oldVerifyCode);
                    call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<BasicResult>() {
                        @Override
                        public void onFailed(int type, Throwable e, BasicResult value) {
                            ToastUtils.show(getApplicationContext(), e.getMessage());
                        }

                        @Override
                        public void onSuccess(BasicResult value) {
                            ToastUtils.show(getApplicationContext(), "验证码发送成功!");
                            // Same countdown as the old-phone button, but it is driven by this
                            // button's own tag, so the two timers run independently.
                            mSendNewPhoneVerificationCodeButton.setTag(60);
                            mSendNewPhoneVerificationCodeButton.setText("60s");
                            mSendNewPhoneVerificationCodeButton.setEnabled(false);
                            mSendNewPhoneVerificationCodeButton.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Integer time = (Integer) mSendNewPhoneVerificationCodeButton.getTag();
                                    --time;
                                    if (time > 0) {
                                        mSendNewPhoneVerificationCodeButton.setText(String.format("%ds", time));
                                        mSendNewPhoneVerificationCodeButton.setTag(time);
                                        mSendNewPhoneVerificationCodeButton.postDelayed(this, 1000);
                                    } else {
                                        mSendNewPhoneVerificationCodeButton.setText(R.string.send_verification_code);
                                        mSendNewPhoneVerificationCodeButton.setEnabled(true);
                                        mSendNewPhoneVerificationCodeButton.setTag(null);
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
        }
    }

    @Click(R.id.contact_server_button)
    public void onContactServerButtonClick() {
        // Offers to dial support; the cancel button has no listener and simply closes the dialog.
        new AlertDialog.Builder(this).setTitle("提示").setMessage(R.string.hint_customer_service_phone).setPositiveButton("拨打", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(getString(R.string.customer_service_phone_uri)));
                startActivity(intent);
            }
        }).setNegativeButton("取消", null).show();
    }

    @Override
    public void onRightClick(View v) {
        String oldPhone = mPhoneNumberTextView.getText().toString();
        String oldPhoneVerificationCode = mOldPhoneVerificationCodeEditText.getText().toString();
        String newPhoneVerificationCode = mNewPhoneVerificationCodeEditText.getText().toString();
        String newPhone = mNewPhoneNumberEditText.getText().toString();
        // Fields are checked in order and only the first empty one is reported; no request is made
        // until all four are filled.
        if (TextUtils.isEmpty(oldPhone)) {
            ToastUtils.show(getApplicationContext(), "旧手机号不能为空!");
        } else if (TextUtils.isEmpty(oldPhoneVerificationCode)) {
            ToastUtils.show(getApplicationContext(), "旧手机收到的验证码不能为空!");
        } else if (TextUtils.isEmpty(newPhone)) {
            ToastUtils.show(getApplicationContext(), "新手机号不能为空!");
        } else if (TextUtils.isEmpty(newPhoneVerificationCode)) {
            ToastUtils.show(getApplicationContext(), "新手机收到的验证码不能为空!");
        } else {
            mLoadDialog.show();
            Apis api = RetrofitUtil.createApi(Apis.class);
            // Only the new number and the code sent to it go to the server; the old number and old
            // code are checked here only for being non-empty.
            Observable<BasicResult> call = api.modifyPhone(newPhone,newPhoneVerificationCode);
            call.subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BasicResultHandlerObserver<BasicResult>() {
                @Override
                public void onFailed(int type, Throwable e, BasicResult value) {
                    ToastUtils.show(getApplicationContext(), e.getMessage());
                }

                @Override
                public void onSuccess(BasicResult value) {
                    // The cached user is updated and saved so screens that read User.get() later
                    // show the new number, and then this screen closes.
                    User user = User.get();
                    user.phone = newPhone;
                    user.save();
                    ToastUtils.show(getApplicationContext(), "手机号码修改成功!");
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
