/*
 * Robolectric tests that drive the app's user screens against TestServer: each test builds
 * activities, fills their EditText fields through type, clicks buttons, then builds the next
 * screen from the intent the previous one started. Results are read from toasts, alert dialogs,
 * the stored User and the server's state, which serverUser reads under the state's lock.
 * passwordByCode walks the two-step code flow shared by registration and forgotten password, and
 * assertLogin then logs in with the new password to check that it is accepted.
 */
package com.norberex.ly.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvanix.framework.common.MD5Util;
import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.api.Apis;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.MainActivity_;
import com.norberex.ly.ui.activities.MessageActivity_;
import com.norberex.ly.ui.activities.user.LoginActivity;
import com.norberex.ly.ui.activities.user.RegistrationOrForgetPasswordStepOneActivity_;
import com.norberex.ly.ui.activities.user.RegistrationOrForgetPasswordStepTwoActivity_;
import com.norberex.ly.ui.widget.FragmentTabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, registration, forgotten password and the Mine tab, driven through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    /**
     * Every test starts logged out; tests that need an account call TestServer.login() and, when
     * they want the login screen, delete the stored User again.
     */
    @Before
    public void loggedOut() {
        TestServer.get();
        User.deleteUser();
    }

    @Test
    public void mineTabSendsToLoginThenShowsTheLoggedInUser() {
        // Only the phone of the logged-in account is kept; deleting the stored User next means the
        // Mine tab meets a logged-out app.
        String phone = TestServer.login().phone;
        User.deleteUser();
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        FragmentTabHost tabs = main.get().findViewById(R.id.mFragmentTabHost);
        tabs.setCurrentTabByTag("Mine"); // what a tap on the tab does (Robolectric's TabHost keeps no tab views to tap)
        // getNextStartedActivity takes the intent off Robolectric's queue, so the first screen
        // started after selecting Mine must be the login screen.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent the main screen sent, so the login screen gets the same extras it
        // would get in the app.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        type(login, R.id.mPhoneNumberEditText, phone);
        type(login, R.id.mPasswordEditText, TestServer.PASSWORD);
        login.findViewById(R.id.mLoginButton).performClick();
        // The login request answers asynchronously, so the test waits for the screen to finish
        // before reading the User.
        TestServer.waitFor(login::isFinishing);
        User.instance = null; // kept in the database, not only in memory
        assertEquals(phone, User.get().phone);

        // Brings the main screen back to the foreground, as when the login screen closes over it,
        // before Mine is selected again.
        main.pause().resume();
        tabs.setCurrentTabByTag("Mine");
        TextView total = main.get().findViewById(R.id.mTotalMoneyEarningsTextView);
        TestServer.waitFor(() -> total.getText().toString().contains("1000"));
        // Once a User is stored, selecting Mine keeps that tab instead of sending to login again.
        assertEquals("Mine", tabs.getCurrentTabTag());
    }

    @Test
    public void expiredLoginIsDroppedAndLoginOffered() {
        // The logged-in account's token is set to expired before the main screen starts, so the
        // main screen's first requests carry a token that is no longer valid.
        TestServer.login().token = "expired";
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "登录已失效,请重新登录!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // By the time the expiry dialog shows, the stored User has already been removed.
        assertNull(User.get());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the started login screen is
        // queued before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredLoginMetOnAnotherScreenIsDroppedAndLoginOffered() {
        TestServer.login();
        // The main screen is taken through pause, stop and state saving, as when another screen
        // covers it, so MessageActivity_ is the screen in front.
        Robolectric.buildActivity(MainActivity_.class).setup().pause().stop().saveInstanceState(new Bundle());
        // The token expires only after the main screen has started with a valid login.
        User.get().token = "expired";
        Robolectric.buildActivity(MessageActivity_.class).setup(); // the screen now on top meets the expired login
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "登录已失效,请重新登录!".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertNull(User.get());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        String phone = TestServer.login().phone;
        User.deleteUser();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mPhoneNumberEditText, phone);
        type(login, R.id.mPasswordEditText, "wrong!");
        login.findViewById(R.id.mLoginButton).performClick();
        // Waits for the error toast; after the failed login no User may be stored.
        TestServer.waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(User.get());
    }

    @Test
    public void registrationThenLogin() {
        // "139" plus the nanosecond clock modulo 100000000, zero-padded to 8 digits, gives an
        // 11-digit mobile number that changes from run to run; for example, a remainder of 1234
        // gives 13900001234.
        String phone = String.format("139%08d", System.nanoTime() % 100000000);
        passwordByCode(phone, true, "abc123");
        // The password recorded on the server for the new number must be the MD5 of the typed
        // password followed by Apis.PASSWORD_DELAY, as 32 lowercase hex digits.
        assertEquals(MD5Util.encrypt("abc123" + Apis.PASSWORD_DELAY), serverUser(phone).password);
        assertLogin(phone, "abc123");
    }

    @Test
    public void forgottenPasswordThenLogin() {
        String phone = TestServer.login().phone;
        User.deleteUser();
        passwordByCode(phone, false, "newpass9");
        assertLogin(phone, "newpass9");
    }

    /** Step one (picture code, SMS code) then step two (new password), as the login screen opens them. */
    private static void passwordByCode(String phone, boolean registration, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The same login screen opens both flows, and only the button clicked differs; step one is
        // built from the intent that the click starts.
        login.findViewById(registration ? R.id.mRegistrationButton : R.id.mForgetPasswordButton).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        RegistrationOrForgetPasswordStepOneActivity_ one = Robolectric.buildActivity(RegistrationOrForgetPasswordStepOneActivity_.class, next).setup().get();
        type(one, R.id.mPhoneNumberEditText, phone);
        // Tapping the picture asks for a new picture code; the test reads the code the server
        // issued for this phone instead of reading the image.
        one.findViewById(R.id.mImageCodeImageView).performClick();
        TestServer.waitFor(() -> TestServer.get().lastImageCode(phone) != null);
        type(one, R.id.mImageCodeEditText, TestServer.get().lastImageCode(phone));
        one.findViewById(R.id.mSendVerificationCodeButton).performClick();
        // The SMS code is read from the server only after the success toast shows that it was
        // sent.
        TestServer.waitFor(() -> "验证码发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        type(one, R.id.mVerificationCodeEditText, TestServer.get().lastSmsCode(phone));
        one.findViewById(R.id.mNextStepButton).performClick();

        // next is reused: the intent that step one starts on Next becomes step two.
        next = shadowOf(one).getNextStartedActivity();
        RegistrationOrForgetPasswordStepTwoActivity_ two = Robolectric.buildActivity(RegistrationOrForgetPasswordStepTwoActivity_.class, next).setup().get();
        type(two, R.id.mPasswordEditText, password);
        type(two, R.id.mConfirmPasswordEditText, password);
        two.findViewById(R.id.mFinishButton).performClick();
        TestServer.waitFor(two::isFinishing);
        // Step two must report RESULT_OK when it finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(two).getResultCode());
    }

    /**
     * Logs in through a fresh login screen and checks that the stored User carries the phone,
     * which shows that the password was accepted.
     */
    private static void assertLogin(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.mPhoneNumberEditText, phone);
        type(login, R.id.mPasswordEditText, password);
        login.findViewById(R.id.mLoginButton).performClick();
        TestServer.waitFor(login::isFinishing);
        assertEquals(phone, User.get().phone);
    }

    /**
     * Takes the same lock on the server state that the other tests take before touching it.
     */
    static State.User serverUser(String phone) {
        synchronized (TestServer.get().state) {
            return TestServer.get().state.byPhone(phone);
        }
    }

    /**
     * Sets the text directly, without key events; the cast requires id to name an EditText.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
