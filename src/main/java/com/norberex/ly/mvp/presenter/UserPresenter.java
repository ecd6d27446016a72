/*
 * Login handling for a UserView. The constructor reads the last phone number used to log in from
 * UserModel and pre-fills it in the view. login validates the input, salts and hashes the
 * password, and passes the request to UserModel. On success it persists the user and remembers the
 * phone number. It also records the sign-in with analytics, closes the hosting Activity and
 * broadcasts a Login event on the default EventBus.
 */
package com.norberex.ly.mvp.presenter;

import com.norberex.ly.api.Apis;
import android.app.Activity;
import android.text.TextUtils;

import com.norberex.ly.R;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.BasicResultHandlerObserver;
import com.norberex.ly.bean.User;
import com.norberex.ly.bus.EventKeys;
import com.norberex.ly.mvp.model.UserModel;
import com.norberex.ly.mvp.view.UserView;
import com.norberex.ly.utils.Event;
import com.dalvanix.framework.common.MD5Util;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/**
 * 用户登录处理
 */
public class UserPresenter {

    private UserView iView;
    private UserModel mUserMode;

    /**
     * The pre-fill runs during construction, so the view's context must already be usable when the
     * presenter is created.
     */
    public UserPresenter(UserView iView) {
        mUserMode = new UserModel();
        this.iView = iView;
        String lastLoginPhone = mUserMode.getLastLoginPhone(iView.getContext());
        iView.setLastLoginPhone(lastLoginPhone);
    }

    /**
     * Checks run in order: an empty phone shows one toast, then an empty password shows another.
     * No request is made in either case.
     */
    public void login(String phone, String password, String registrationId) {
        if (TextUtils.isEmpty(phone)) {
            iView.showToast(R.string.toast_phone_number_not_be_empty);
        } else if (TextUtils.isEmpty(password)) {
            iView.showToast(R.string.toast_password_not_be_empty);
        } else {
            // The plain password is concatenated with a fixed application constant before MD5
            // hashing, and only this hash is sent.
            String md5Password = MD5Util.encrypt(password + Apis.PASSWORD_DELAY);
            iView.showLoadingDialog();
            mUserMode.login(phone, md5Password, registrationId,
                    new BasicResultHandlerObserver<BasicResult<User>>() {
                @Override
                public void onFailed(int requestId, Throwable t, BasicResult<User> response) {
                    iView.showToast(t.getMessage());
                }

                @Override
                public void onSuccess(BasicResult<User> response) {
                    // save() persists the returned user and supplies the object whose phone is
                    // then remembered as the last login phone.
                    User user = response.data.save();
                    String phone = user.phone;
                    mUserMode.saveLastLoginPhone(phone, iView.getContext());
                    MobclickAgent.onProfileSignIn(phone);
                    ((Activity) iView.getContext()).finish();
                    // The finish happens before the Login event is posted, so subscribers learn of
                    // the login after this screen has been asked to close.
                    Event event = new Event(EventKeys.Login);
                    EventBus.getDefault().post(event);
                }

                @Override
                public void onComplete() {
                    iView.dismissLoadingDialog();
                }
            });
        }
    }
}
