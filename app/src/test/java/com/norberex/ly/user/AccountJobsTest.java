/*
 * Tests the account screens of a logged-in user. These cover the Mine tab summary, the personal
 * and member centres, avatar upload, login and pay password changes, and changing the phone
 * number. Each test logs in through TestServer, changes the server's State under its lock where it
 * needs to, and drives the screens by clicks and typed text. It then checks both the client-side
 * User and the server's record for that user. serverUser and type come from UserJobsTest; start
 * asserts which activity was launched before building it.
 */
package com.norberex.ly.user;

import static com.norberex.ly.user.UserJobsTest.serverUser;
import static com.norberex.ly.user.UserJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.dalvanix.framework.common.MD5Util;
import com.lwkandroid.imagepicker.ImagePickerActivity;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.api.Apis;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.InputPasswordActivity_;
import com.norberex.ly.ui.activities.MainActivity_;
import com.norberex.ly.ui.activities.PersonalCenterActivity_;
import com.norberex.ly.ui.activities.settings.SettingsActivity_;
import com.norberex.ly.ui.activities.user.MemberCenterActivity;
import com.norberex.ly.ui.activities.user.ModifyLoginPasswordActivity_;
import com.norberex.ly.ui.activities.user.ModifyPayPasswordActivity_;
import com.norberex.ly.ui.activities.user.ModifyPhoneActivity_;
import com.norberex.ly.ui.activities.user.PasswordSettingsActivity_;
import com.norberex.ly.ui.dialog.InputPayPassowrdDialog;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.widget.FragmentTabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/** Password and phone changes, the personal and member centres and the Mine tab of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void mineTabShowsTheUserSummaryAndOpensPersonalCentre() {
        User user = TestServer.login();
        // The server's own record for the user, found by phone number.
        State.User su = serverUser(user.phone);
        synchronized (TestServer.get().state) {
            su.vipLevel = "12";
            State.Message m = new State.Message();
            m.id = TestServer.get().state.nid();
            m.uid = su.id;
            // A chained assignment sets the title, content and time to the empty string. The
            // message's state keeps its default, so the unread dot shows.
            m.title = m.content = m.createTime = "";
            TestServer.get().state.messages.add(m);
        }
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        FragmentTabHost tabs = main.findViewById(R.id.mFragmentTabHost);
        tabs.setCurrentTabByTag("Mine");
        TextView vip = main.findViewById(R.id.mVipLeaveTextView);
        // The tab is expected to show VIP level "12" as this label once the user summary has
        // loaded.
        TestServer.waitFor(() -> "金钻".equals(vip.getText().toString()));
        assertEquals("总余额：1000", ((TextView) main.findViewById(R.id.mTotalMoneyEarningsTextView)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mMsgUnreadRemindImageView).getVisibility());

        main.findViewById(R.id.mPersonalCenterButton).performClick();
        // Only the launch intent is checked; the personal centre itself is not built.
        assertEquals(PersonalCenterActivity_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void memberCentreFromPersonalCentreShowsLevelAndProgress() {
        User user = TestServer.login();
        // These fields change only the client-side User, and the member centre reads them from
        // there.
        user.setCurrentTotalAmount(300);
        user.setVipLevel("3");
        user.idcardName = null; // no verified name yet
        PersonalCenterActivity_ pc = Robolectric.buildActivity(PersonalCenterActivity_.class).setup().get();
        pc.findViewById(R.id.member_center_item_button).performClick();
        Intent next = shadowOf(pc).getNextStartedActivity();
        MemberCenterActivity mc = Robolectric.buildActivity(MemberCenterActivity.class, next).setup().get();
        assertEquals("VIP3", ((TextView) mc.findViewById(R.id.mVipLevelTextView)).getText().toString());
        // A VIP3 user with a total of 300 is shown against the next level's threshold of 1000.
        assertEquals("当前 300 / 下一等级 1000", ((TextView) mc.findViewById(R.id.mLevelProgressTextView)).getText().toString());
    }

    @Test
    public void avatarIsPickedCompressedUploadedAndSaved() throws Exception {
        com.qiniu.android.collect.Config.isRecord = false; // the SDK's upload log would go to Qiniu's own host
        User user = TestServer.login();
        // Granted before the avatar click, which opens the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        PersonalCenterActivity_ pc = Robolectric.buildActivity(PersonalCenterActivity_.class).setup().get();
        pc.findViewById(R.id.user_logo_image_view).performClick();
        Intent picker = shadowOf(pc).getNextStartedActivity();
        assertEquals(ImagePickerActivity.class.getName(), picker.getComponent().getClassName());

        File photo = new File(pc.getCacheDir(), "photo.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A 1200×1600 ARGB bitmap saved as PNG; PNG ignores the quality argument.
            Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<ImageBean> picked = new ArrayList<>();
        picked.add(new ImageBean(photo.getPath()));
        // Delivers the pick as the picker's result, with the chosen images in the "ImageBeans"
        // extra.
        shadowOf(pc).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImageBeans", picked));
        // The avatar URL changes to one containing the user's id and an underscore only after the
        // upload and the save have finished.
        TestServer.waitFor(() -> User.get().avatar.contains(user.id + "_"));

        State.User su = serverUser(user.phone);
        // The storage key is the text after "/img/"; the +5 skips those five characters.
        String key = User.get().avatar.substring(User.get().avatar.indexOf("/img/") + 5);
        assertEquals(su.avatar, User.get().avatar);
        synchronized (TestServer.get().state) {
            byte[] stored = TestServer.get().state.uploads.get(key);
            // The stored bytes must be non-empty and at most 204,800 bytes (200 × 1024). Together
            // with the next check, this shows the app re-encoded the photo rather than uploading
            // the file as it was.
            assertTrue(stored.length > 0 && stored.length <= 200 * 1024);
            assertFalse(java.util.Arrays.equals(Files.readAllBytes(photo.toPath()), stored));
        }
    }

    @Test
    public void loginPasswordChangedFromSettings() {
        User user = TestServer.login();
        Activity settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        settings.findViewById(R.id.mPasswordSettingsButton).performClick();
        Activity passwords = start(settings, PasswordSettingsActivity_.class);
        passwords.findViewById(R.id.reset_login_password_button).performClick();
        Activity modify = start(passwords, ModifyLoginPasswordActivity_.class);
        type(modify, R.id.mOldPasswordEditText, TestServer.PASSWORD);
        type(modify, R.id.mNewPasswordEditText, "654321");
        type(modify, R.id.mConformNewPasswordEditText, "654321");
        modify.findViewById(R.id.mRightText).performClick();
        TestServer.waitFor(modify::isFinishing);
        // The server stores the MD5 of the new password with Apis.PASSWORD_DELAY appended.
        assertEquals(MD5Util.encrypt("654321" + Apis.PASSWORD_DELAY), serverUser(user.phone).password);
    }

    @Test
    public void payPasswordResetWithSmsCodeThenEnteredForPayment() {
        User user = TestServer.login();
        Activity passwords = Robolectric.buildActivity(PasswordSettingsActivity_.class).setup().get();
        // The button reads as a reset because the logged-in user already has a pay password.
        assertEquals("重置支付密码", ((TextView) passwords.findViewById(R.id.mResetPayPasswordButton)).getText().toString());
        passwords.findViewById(R.id.reset_pay_password_button).performClick();
        Activity modify = start(passwords, ModifyPayPasswordActivity_.class);
        modify.findViewById(R.id.mSendVerificationCodeButton).performClick();
        TestServer.waitFor(() -> "验证码发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The code typed is the one the server last recorded as sent to this phone.
        type(modify, R.id.mVerificationCodeEditText, TestServer.get().lastSmsCode(user.phone));
        type(modify, R.id.mNewPasswordEditText, "888888");
        type(modify, R.id.mConformNewPasswordEditText, "888888");
        modify.findViewById(R.id.mSubmitButton).performClick();
        TestServer.waitFor(modify::isFinishing);
        assertEquals(MD5Util.encrypt("888888" + Apis.PASSWORD_DELAY), serverUser(user.phone).payPwd);

        Activity input = Robolectric.buildActivity(InputPasswordActivity_.class).setup().get();
        type(input, R.id.mPhoneNumberEditText, "888888");
        input.findViewById(R.id.mRightText).performClick();
        // The password screen returns the typed text in the "data" extra of its result.
        assertEquals("888888", shadowOf(input).getResultIntent().getStringExtra("data"));

        String[] entered = new String[1];
        InputPayPassowrdDialog dialog = new InputPayPassowrdDialog(input);
        // A one-element array lets the lambda store the password, since a lambda cannot assign to
        // a local variable.
        dialog.setOnSureClickListener(password -> entered[0] = password);
        dialog.show();
        ((TextView) dialog.findViewById(R.id.mPayPasswordEditText)).setText("888888");
        dialog.findViewById(R.id.mBuyButton).performClick();
        assertEquals("888888", entered[0]);
        // Confirming both passes the password on and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payPasswordSetForTheFirstTime() {
        User user = TestServer.login();
        synchronized (TestServer.get().state) {
            serverUser(user.phone).payPwd = null;
        }
        // An empty pay password on the client makes the screen hide the SMS verification block, as
        // the next check shows.
        user.payPassword = "";
        Activity modify = Robolectric.buildActivity(ModifyPayPasswordActivity_.class).setup().get();
        assertEquals(View.GONE, modify.findViewById(R.id.mVerifyContainerView).getVisibility());
        type(modify, R.id.mNewPasswordEditText, "246810");
        type(modify, R.id.mConformNewPasswordEditText, "246810");
        modify.findViewById(R.id.mSubmitButton).performClick();
        TestServer.waitFor(modify::isFinishing);
        assertEquals(MD5Util.encrypt("246810" + Apis.PASSWORD_DELAY), serverUser(user.phone).payPwd);
        // After the first set, the client records the pay password as "1" rather than the password
        // itself.
        assertEquals("1", User.get().payPassword);
    }

    @Test
    public void payPasswordSubmittedWithoutLoginWaitsForTheServer() {
        // Starts the server without logging in; deleteUser then removes any user left from an
        // earlier test.
        TestServer.get();
        User.deleteUser();
        Activity modify = Robolectric.buildActivity(ModifyPayPasswordActivity_.class).setup().get();
        type(modify, R.id.mNewPasswordEditText, "246810");
        type(modify, R.id.mConformNewPasswordEditText, "246810");
        modify.findViewById(R.id.mSubmitButton).performClick();
        // A load dialog shows while the request is under way.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadDialog);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the server turned it down
        // Since the server refused, the screen stays open.
        assertFalse(modify.isFinishing());
    }

    @Test
    public void phoneChangedWithCodesOfBothPhones() {
        User user = TestServer.login();
        // "136" followed by eight zero-padded digits of nanoTime gives an 11-digit number that
        // changes from run to run. For example, a remainder of 42 gives 13600000042.
        String newPhone = String.format("136%08d", System.nanoTime() % 100000000);
        Activity settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        settings.findViewById(R.id.mPhoneNumberButton).performClick();
        Activity modify = start(settings, ModifyPhoneActivity_.class);
        modify.findViewById(R.id.send_old_phone_verification_code_button).performClick();
        // Codes are sent asynchronously, so the test waits until the server has recorded one for
        // the old phone before typing it.
        TestServer.waitFor(() -> TestServer.get().lastSmsCode(user.phone) != null);
        type(modify, R.id.mOldPhoneVerificationCodeEditText, TestServer.get().lastSmsCode(user.phone));
        type(modify, R.id.mNewPhoneNumberEditText, newPhone);
        modify.findViewById(R.id.send_verification_code_button).performClick();
        TestServer.waitFor(() -> TestServer.get().lastSmsCode(newPhone) != null);
        type(modify, R.id.mNewPhoneVerificationCodeEditText, TestServer.get().lastSmsCode(newPhone));
        modify.findViewById(R.id.mRightText).performClick();
        TestServer.waitFor(modify::isFinishing);
        assertEquals(newPhone, User.get().phone);
        // The server now finds the same user id under the new phone number.
        assertEquals(user.id, serverUser(newPhone).id);
    }

    /**
     * Fails unless the next activity started from the given one is the expected class, then builds
     * that activity from the same intent.
     */
    private static Activity start(Activity from, Class<? extends Activity> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
