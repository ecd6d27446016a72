/*
 * Robolectric tests that drive, each in its own fresh app, the QR scan path from the main screen
 * to the merchant pay screen, the in-app browser and its script bridge, the image viewer, a deep
 * link, two push message paths and the WeChat callback screen. Tests that need a session first
 * call TestServer.login and later read or change the shared server State under its lock. Screens
 * are started as the app starts them, from a built Intent or from an Intent a previous screen
 * recorded as started. Queued work is then run by idling the main Looper, or awaited with
 * TestServer.waitFor.
 */
package com.norberex.ly.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.Merchant;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.BrowserActivity_;
import com.norberex.ly.ui.activities.ImagesActivity_;
import com.norberex.ly.ui.activities.MainActivity_;
import com.norberex.ly.ui.activities.MessageActivity_;
import com.norberex.ly.ui.activities.QRCodeScanActivity;
import com.norberex.ly.ui.activities.ViewActivity;
import com.norberex.ly.ui.activities.merchant.MerchantActivity_;
import com.norberex.ly.ui.activities.merchant.MerchantPayActivity_;
import com.norberex.ly.ui.widget.FragmentTabHost;
import com.norberex.ly.ui.widget.MyWebView;
import com.norberex.ly.bean.JavaScriptObject;
import com.norberex.ly.wxapi.WXEntryActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

/** QR code scan, the browser page, the image viewer, deep links, push messages and the WeChat callback. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

    @Test
    public void scannedMerchantCodeOpensMerchantPay() {
        TestServer.login();
        Application app = RuntimeEnvironment.getApplication();
        // Camera permission is granted up front so that the permission check does not stop the
        // scan button before it starts the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.mFragmentTabHost)).setCurrentTabByTag("Mine");
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mQRCodeScanButton).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(QRCodeScanActivity.class.getName(), scan.getComponent().getClassName());

        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, scan).setup().get();
        // The scanned text carries type 1001 and amount 12.50; the assertions below show it leads
        // to the pay screen with M1001 shown as the merchant name.
        scanner.onScanQRCodeSuccess("{\"qrCodeType\":1001,\"\":\"M1001\",\"tranAmount\":\"12.50\"}");
        assertTrue(scanner.isFinishing());
        // The scanner's result Intent is handed back to the main screen as an activity result,
        // which is what makes the main screen start the pay screen checked next.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());

        Intent pay = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantPayActivity_.class.getName(), pay.getComponent().getClassName());
        assertEquals("12.50", pay.getStringExtra("money"));
        MerchantPayActivity_ screen = Robolectric.buildActivity(MerchantPayActivity_.class, pay).setup().get();
        assertEquals("M1001", ((TextView) screen.findViewById(R.id.mMerchantNameTextView)).getText().toString());
    }

    @Test
    public void browserShowsPageAndAnswersPageScript() throws Exception {
        TestServer.login();
        String url;
        // merchants is read under the State lock, as other code that touches the shared server
        // state does.
        synchronized (TestServer.get().state) {
            url = TestServer.get().state.merchants.get(0).detailUrl;
        }
        Intent intent = BrowserActivity_.intent(RuntimeEnvironment.getApplication()).url(url).name("商家详情").get();
        BrowserActivity_ browser = Robolectric.buildActivity(BrowserActivity_.class, intent).setup().get();
        MyWebView web = browser.findViewById(R.id.mWebView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertEquals("商家详情", ((TextView) browser.findViewById(R.id.mTitleText)).getText().toString());

        JavaScriptObject ly = (JavaScriptObject) shadowOf(web).getJavascriptInterface("ly");
        // callJsData runs on a separate thread, the way page script calls arrive, and is joined
        // before the check; its effect is posted to the main Looper, hence the idle after it.
        Thread script = new Thread(() -> ly.callJsData("ok \"1\""));
        script.start();
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
        // The argument is quoted for a javascript: URL, so ok "1" is loaded as callJsData("ok
        // \"1\"") with each inner quote escaped.
        assertEquals("javascript:callJsData(\"ok \\\"1\\\"\")", shadowOf(web).getLastLoadedUrl());
        // startLoad loads the page's own url again, replacing the script URL as the last loaded
        // one.
        web.startLoad();
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void imageViewerPagesAndClosesOnTap() {
        ArrayList<String> images = new ArrayList<>(Arrays.asList("http://img.example/1.png", "http://img.example/2.png"));
        Intent intent = ImagesActivity_.intent(RuntimeEnvironment.getApplication()).data(images).get();
        ImagesActivity_ viewer = Robolectric.buildActivity(ImagesActivity_.class, intent).setup().get();
        TextView indicator = viewer.findViewById(R.id.mIndicatorTextView);
        // The indicator reads current page over page count, 1-based: page 0 of 2 shows 1/2, and
        // page 1 shows 2/2.
        assertEquals("1/2", indicator.getText().toString());
        ViewPager pager = viewer.findViewById(R.id.mViewPager);
        pager.setCurrentItem(1);
        assertEquals("2/2", indicator.getText().toString());

        // Child 0 is the PhotoView of the first image; a tap on it closes the viewer.
        PhotoView photo = (PhotoView) pager.getChildAt(0);
        photo.getOnViewTapListener().onViewTap(photo, 1, 1);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void deepLinkOpensMerchant() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ly://app/MerchantActivity?mchCode=M1001"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(ViewActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // Only create is needed: ViewActivity starts the merchant screen with a Merchant built
        // from mchCode and finishes in that step.
        ViewActivity view = Robolectric.buildActivity(ViewActivity.class, link).create().get();
        Intent next = shadowOf(view).getNextStartedActivity();
        assertEquals(MerchantActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals("M1001", ((Merchant) next.getParcelableExtra("data")).code);
        assertTrue(view.isFinishing());
    }

    @Test
    public void pushMessageReloadsUser() {
        User user = TestServer.login();
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        State state = TestServer.get().state;
        synchronized (state) {
            // The nickname is changed on the server only, so the local User can show it only after
            // a reload.
            state.users.stream().filter(u -> u.id.equals(user.id)).findFirst().get().nickName = "推送后";
        }
        Application app = RuntimeEnvironment.getApplication();
        // A notification with page "order" is handed to the push message handler, which makes the
        // app load the user again.
        PushAgent.getInstance(app).getMessageHandler().dealWithNotificationMessage(app, message("order"));
        TestServer.waitFor(() -> "推送后".equals(User.get().nickName));
        main.pause().stop().destroy();
    }

    @Test
    public void pushClickOpensMessages() {
        TestServer.login();
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        // The click handler is given page "infomation", spelled as the handler expects; 600 ms of
        // idling lets its delayed work start the message screen from the main screen.
        PushAgent.getInstance(app).getNotificationClickHandler().launchApp(app, message("infomation"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MessageActivity_.class.getName(), next.getComponent().getClassName());
        main.pause().stop().destroy();
    }

    @Test
    public void weChatCallbackCloses() {
        Application app = RuntimeEnvironment.getApplication();
        // WeChat answers by starting <package>.wxapi.WXEntryActivity from its own process.
        Intent answer = new Intent().setClassName(app.getPackageName(), app.getPackageName() + ".wxapi.WXEntryActivity");
        // The entry screen must be exported, since another app starts it.
        assertTrue(app.getPackageManager().resolveActivity(answer, 0).activityInfo.exported);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        assertTrue(entry.isFinishing());
    }

    /**
     * The "page" extra of a push message selects what the handlers do; title and text are fixed.
     */
    private static UMessage message(String page) {
        UMessage msg = new UMessage();
        msg.title = "消息";
        msg.text = "内容";
        msg.extra.put("page", page);
        return msg;
    }
}
