/*
 * Walks the review flow for a merchant payment (tab 1) and for a received commodity order (tab 0)
 * through the shared helper reviewTheWaitingOne. Each test first creates one item that is waiting
 * for review, through the API or directly in the server State. It then rates the item, writes the
 * text and optionally attaches a photo, and checks both the server record and the my-reviews
 * screen. Tab pages are found by FragmentPagerAdapter's tag, so the page for a tab must already
 * exist.
 */
package com.norberex.ly.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvanix.framework.common.MD5Util;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.MyEvaluateActivity;
import com.norberex.ly.ui.activities.WaitForEvaluateActivity;
import com.norberex.ly.ui.activities.merchant.CommodityReviewActivity;
import com.norberex.ly.ui.activities.merchant.MerchantReviewActivity;
import com.norberex.ly.ui.widget.StarBar;

import org.junit.Before;
import org.junit.BeforeClass;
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

/**
 * Reviews: an item waiting for review is reviewed with stars, a text and photos, leaves the
 * waiting list and shows among my reviews.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    /**
     * Used as the review text and compared with what the server stored and what the list shows.
     */
    private static final String CONTENT = "味道很好，服务周到，环境也干净整洁，下次还来。";
    private State state;
    private String uid;

    @BeforeClass
    public static void noQiniuLogs() {
        // Set once before any test, since the SDK reads it when it uploads.
        com.qiniu.android.collect.Config.isRecord = false; // the SDK's upload log would go to Qiniu's own host
    }

    @Before
    public void login() {
        state = TestServer.get().state;
        // uid is compared with the server records' uid to find this user's payment.
        uid = TestServer.login().getId();
    }

    @Test
    public void reviewMerchantWithStars() {
        String code;
        synchronized (state) {
            code = state.merchants.stream().filter(m -> m.balancePayFlag > 0).findFirst().get().code;
        }
        // A balance payment of 25 creates the merchant payment that then waits for review on tab
        // 1.
        RetrofitUtil.createApi(Apis.class).balancePay(code, "25", MD5Util.encrypt(TestServer.PASSWORD + Apis.PASSWORD_DELAY))
                .blockingFirst();
        reviewTheWaitingOne(1, MerchantReviewActivity.class, R.id.mEnvironmentStarBar, R.id.mServiceStarBar, false);
        synchronized (state) {
            State.MchPay p = state.mchPays.stream().filter(x -> x.uid.equals(uid)).findFirst().get();
            assertTrue(p.reviewed);
            assertEquals(CONTENT, p.content);
            // The three bars are clicked with 4, 3 and 5, stored as the total, environment and
            // service scores.
            assertEquals("4 3 5", p.totalScore + " " + p.envScore + " " + p.serviceScore);
        }
    }

    @Test
    public void reviewCommodityWithStars() {
        State.Order o = new State.Order();
        // State 3 marks the order as received, which puts it on the commodity tab of the waiting
        // list; it is appended after any existing orders.
        synchronized (state) { // a received order
            State.Goods g = state.goods.get(0);
            o.id = state.nid(); o.uid = uid; o.state = 3; o.goodsId = g.id; o.goodsName = g.name; o.goodsImage = g.coverImage;
            o.mchName = "店"; o.goodsSpecDesc = ""; o.quantity = 1; o.createTime = "2026-12-01 10:00:00";
            state.orders.add(o);
        }
        reviewTheWaitingOne(0, CommodityReviewActivity.class, R.id.mLogisticsStarBar, R.id.mMassStarBar, true);
        synchronized (state) {
            assertTrue(o.reviewed);
            assertEquals(CONTENT, o.content);
            assertEquals("4 3 5", o.totalScore + " " + o.logisticsScore + " " + o.qualityScore);
            // The photo is uploaded before the review is sent, so the order's images value is a
            // key in the server's uploads; the message shows that value on failure.
            assertTrue(o.images, state.uploads.containsKey(o.images));
        }
    }

    /** On the waiting list's tab, reviews its one item with 4, 3 and 5 stars (and a photo); then finds it on the same tab of mine. */
    private static void reviewTheWaitingOne(int tab, Class<? extends Activity> screen, int secondBar, int thirdBar, boolean photo) {
        // defaultTabIndex makes the screen open on the requested tab, so that tab's page exists
        // and can be found by its tag.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaitForEvaluateActivity.class).putExtra("defaultTabIndex", tab);
        ActivityController<WaitForEvaluateActivity> wait = Robolectric.buildActivity(WaitForEvaluateActivity.class, intent).setup();
        ListView waiting = list(wait.get(), tab);
        TestServer.waitFor(() -> waiting.getAdapter().getCount() == 1);
        waiting.performItemClick(null, 0, 0);
        Activity review = Robolectric.buildActivity(screen, shadowOf(wait.get()).getNextStartedActivity()).setup().get();
        int[] bars = {R.id.mSynthesizeStarBar, secondBar, thirdBar};
        int[] stars = {4, 3, 5};
        for (int i = 0; i < bars.length; i++) {
            ((ViewGroup) review.findViewById(bars[i])).getChildAt(stars[i] - 1).performClick();
        }
        ((EditText) review.findViewById(R.id.mReviewContentEditText)).setText(CONTENT);
        if (photo) {
            // The add-image button goes to the picker only with storage and camera granted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
            review.findViewById(R.id.mAddImageButton).performClick();
            Intent picker = shadowOf(review).getNextStartedActivityForResult().intent;
            File file = new File(review.getCacheDir(), "photo.png");
            try (OutputStream out = new FileOutputStream(file)) {
                // A real 600 x 800 PNG is written, so the upload has a decodable file.
                Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            ArrayList<ImageBean> picked = new ArrayList<>(Collections.singletonList(new ImageBean(file.getPath())));
            // The picker answers with an ImageBeans list holding the one file, as the image picker
            // returns it.
            shadowOf(review).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("ImageBeans", picked));
        }
        review.findViewById(R.id.mReviewButton).performClick();
        TestServer.waitFor(review::isFinishing);
        // The review screen finishes only after the server has accepted the review.
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming makes the waiting screen reload, and the reviewed item drops off
        // its list.
        wait.pause().resume();
        TestServer.waitFor(() -> waiting.getAdapter().isEmpty());
        wait.get().findViewById(R.id.mTopRightButton).performClick();
        MyEvaluateActivity mine = Robolectric.buildActivity(MyEvaluateActivity.class,
                shadowOf(wait.get()).getNextStartedActivity()).setup().get();
        ListView reviewed = list(mine, tab);
        TestServer.waitFor(() -> reviewed.getAdapter().getCount() == 1);
        View row = reviewed.getAdapter().getView(0, null, reviewed);
        assertEquals(CONTENT, ((TextView) row.findViewById(R.id.mReviewContentTextView)).getText().toString());
        // The row's StarBar shows the total score, the first bar's 4 stars.
        assertEquals(4f, ((StarBar) row.findViewById(R.id.mStarBar)).getStarProgress(), 0f);
        assertEquals(photo ? 1 : 0, ((GridView) row.findViewById(R.id.mReviewImagesGridView)).getAdapter().getCount());
    }

    private static ListView list(FragmentActivity screen, int tab) {
        // Reads the page at position tab through its "android:switcher:<pager id>:<tab>" tag, and
        // fails if that page was never created.
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + tab)
                .getView().findViewById(R.id.mListView);
    }
}
