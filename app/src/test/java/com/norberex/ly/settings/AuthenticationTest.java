/*
 * Follows real-name authentication from the personal centre against the in-process server. The
 * setup grants the needed permissions, logs in and builds the main screen, which refreshes the
 * local User from the server. It then keeps a controller for the centre screen, so the centre can
 * be paused and resumed to re-read that User. submit() opens the form from the centre, fills in a
 * name and ID number, and waits until the form has started its next screen; callers take that
 * screen with next(). One test covers a number the server accepts. Another covers a refused
 * number, the manual review that needs a photo and an upload, and a request already under review.
 */
package com.norberex.ly.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lwkandroid.imagepicker.data.ImageBean;
import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.MainActivity_;
import com.norberex.ly.ui.activities.PersonalCenterActivity_;
import com.norberex.ly.ui.activities.authentication.AuthenticationActivity_;
import com.norberex.ly.ui.activities.authentication.AuthenticationInReviewActivity_;
import com.norberex.ly.ui.activities.authentication.AuthenticationStatusActivity_;
import com.norberex.ly.ui.activities.authentication.AuthenticationedActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** Real-name authentication, from the personal centre, with the main screen below it as in the app. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    private User user;
    private State st;
    private ActivityController<PersonalCenterActivity_> center;

    @Before
    public void start() {
        // Location, phone state and storage are granted before the main screen is built, since it
        // asks for them when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        user = TestServer.login();
        st = TestServer.get().state;
        // The main screen is set up but not kept; its loading keeps the local User up to date.
        Robolectric.buildActivity(MainActivity_.class).setup();
        center = Robolectric.buildActivity(PersonalCenterActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity_.class)).setup();
    }

    private <T extends android.app.Activity> T next(Class<T> cls, android.app.Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Consumes the next started Intent after checking its target class and builds that screen
        // through resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private AuthenticationActivity_ submit(String name, String idNumber) {
        center.get().findViewById(R.id.real_name_authentication_item_button).performClick();
        AuthenticationActivity_ auth = next(AuthenticationActivity_.class, center.get());
        ((EditText) auth.findViewById(R.id.mRealNameEditText)).setText(name);
        ((EditText) auth.findViewById(R.id.mIdCardNumberEditText)).setText(idNumber);
        auth.findViewById(R.id.mSubmitButton).performClick();
        // peekNextStartedActivity leaves the Intent in place, so the caller's next() can still
        // take it.
        TestServer.waitFor(() -> shadowOf(auth).peekNextStartedActivity() != null);
        return auth;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void verifiedByNameAndIdNumber() {
        AuthenticationActivity_ auth = submit("张三", "11010519491231002X");
        // An accepted number is stored on the local User at once, while the login id stays the
        // same.
        assertEquals("11010519491231002X", User.get().idcard);
        assertEquals(user.id, User.get().id);
        AuthenticationStatusActivity_ status = next(AuthenticationStatusActivity_.class, auth);
        assertEquals(status.getString(R.string.authentication_successful), text(status, R.id.mStatusTopDescTextView));
        // identityFlag turns 1 only after the main screen has fetched the user from the server
        // again.
        TestServer.waitFor(() -> User.get().identityFlag == 1); // the main screen refreshes the user from the server

        // Pausing and resuming the centre makes it re-read the User, so its item now opens the
        // verified screen.
        center.pause().resume();
        center.get().findViewById(R.id.real_name_authentication_item_button).performClick();
        AuthenticationedActivity_ done = next(AuthenticationedActivity_.class, center.get());
        assertEquals("张三", text(done, R.id.mRealNameTextView));
        // The number is masked to its first four and last three characters with eleven stars
        // between: 18 characters become "1101" + 11 stars + "02X".
        assertEquals("1101***********02X", text(done, R.id.mIdCardNumberTextView));
    }

    @Test
    public void refusedNumberShowsTheServersReasonAndManualReviewTakesThePhoto() throws IOException {
        // A four-digit number is refused, and the status screen shows the server's reason in its
        // centre text.
        AuthenticationActivity_ auth = submit("张三", "1234");
        AuthenticationStatusActivity_ status = next(AuthenticationStatusActivity_.class, auth);
        assertEquals(status.getString(R.string.authentication_fail), text(status, R.id.mStatusTopDescTextView));
        assertEquals("身份证号码格式不正确", text(status, R.id.mStatusCenterDescTextView));
        // The status screen's handler button reopens the form in manual mode, with the ID card
        // photo area shown.
        status.findViewById(R.id.mHandlerDescButton).performClick();
        AuthenticationActivity_ manual = next(AuthenticationActivity_.class, status);
        assertEquals(View.VISIBLE, manual.findViewById(R.id.mIDCardPhotoContainerView).getVisibility());

        ((EditText) manual.findViewById(R.id.mRealNameEditText)).setText("张三");
        ((EditText) manual.findViewById(R.id.mIdCardNumberEditText)).setText("11010519491231002X");
        manual.findViewById(R.id.mSubmitButton).performClick();
        // Submitting without a photo stops on the form with a toast and sends nothing.
        assertEquals("你还没有选择身份证正面照片!", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        manual.findViewById(R.id.mIDCardPhotoView).performClick();
        Intent picker = shadowOf(manual).getNextStartedActivityForResult().intent;
        File photo = new File(manual.getCacheDir(), "id.png");
        try (OutputStream out = new FileOutputStream(photo)) {
            // A real 1200 x 900 PNG is written so that the upload has a decodable file to send.
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<ImageBean> picked = new ArrayList<>(Collections.singletonList(new ImageBean(photo.getPath())));
        // The picker's answer is an ImageBeans list with the one file, delivered to the form as
        // its activity result.
        shadowOf(manual).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImageBeans", picked));
        manual.findViewById(R.id.mSubmitButton).performClick();
        TestServer.waitFor(manual::isFinishing);
        // The manual request marks the local User as having a request pending.
        assertEquals(1, User.get().idVerifyReqFlag);
        synchronized (st) {
            // The server keeps the request as one "|"-separated string: index 1 is the ID number
            // and index 2 the uploaded photo's key.
            String[] request = st.user(user.id).idPhoto.split("\\|");
            assertEquals("11010519491231002X", request[1]);
            assertTrue(st.uploads.containsKey(request[2])); // the photo went up through qiniu
        }
        // After a manual request the form also goes on to the status screen.
        next(AuthenticationStatusActivity_.class, manual);
    }

    @Test
    public void requestUnderReviewShowsInReview() {
        synchronized (st) {
            // A pending request is set on the server alone; the app learns of it only through a
            // refresh.
            st.user(user.id).idVerifyReqFlag = 1;
        }
        // A new main screen fetches the user again, and the wait below holds until the local User
        // shows the pending request.
        Robolectric.buildActivity(MainActivity_.class).setup();
        TestServer.waitFor(() -> User.get().idVerifyReqFlag == 1);
        center.get().findViewById(R.id.real_name_authentication_item_button).performClick();
        AuthenticationInReviewActivity_ review = next(AuthenticationInReviewActivity_.class, center.get());
        assertEquals(review.getString(R.string.authentication_in_review), text(review, R.id.mStatusTopDescTextView));
    }
}
