package com.norberex.ly.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvanix.framework.common.MD5Util;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Reviews: an item waiting for review is reviewed with stars and a text, leaves the waiting list
 * and shows among my reviews. Photos are not sent here: review photos go to Qiniu's upload host.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    private static final String CONTENT = "味道很好，服务周到，环境也干净整洁，下次还来。";
    private State state;
    private String uid;

    @Before
    public void login() {
        state = TestServer.get().state;
        uid = TestServer.login().getId();
    }

    @Test
    public void reviewMerchantWithStars() {
        String code;
        synchronized (state) {
            code = state.merchants.stream().filter(m -> m.balancePayFlag > 0).findFirst().get().code;
        }
        RetrofitUtil.createApi(Apis.class).balancePay(code, "25", MD5Util.encrypt(TestServer.PASSWORD + Apis.PASSWORD_DELAY))
                .blockingFirst();
        reviewTheWaitingOne(1, MerchantReviewActivity.class, R.id.mEnvironmentStarBar, R.id.mServiceStarBar);
        synchronized (state) {
            State.MchPay p = state.mchPays.stream().filter(x -> x.uid.equals(uid)).findFirst().get();
            assertTrue(p.reviewed);
            assertEquals(CONTENT, p.content);
            assertEquals("4 3 5", p.totalScore + " " + p.envScore + " " + p.serviceScore);
        }
    }

    @Test
    public void reviewCommodityWithStars() {
        State.Order o = new State.Order();
        synchronized (state) { // a received order
            State.Goods g = state.goods.get(0);
            o.id = state.nid(); o.uid = uid; o.state = 3; o.goodsId = g.id; o.goodsName = g.name; o.goodsImage = g.coverImage;
            o.mchName = "店"; o.goodsSpecDesc = ""; o.quantity = 1; o.createTime = "2026-12-01 10:00:00";
            state.orders.add(o);
        }
        reviewTheWaitingOne(0, CommodityReviewActivity.class, R.id.mLogisticsStarBar, R.id.mMassStarBar);
        synchronized (state) {
            assertTrue(o.reviewed);
            assertEquals(CONTENT, o.content);
            assertEquals(4, o.totalScore);
        }
    }

    /** On the waiting list's tab, reviews its one item with 4, 3 and 5 stars; then finds it on the same tab of mine. */
    private static void reviewTheWaitingOne(int tab, Class<? extends Activity> screen, int secondBar, int thirdBar) {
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
        review.findViewById(R.id.mReviewButton).performClick();
        TestServer.waitFor(review::isFinishing);
        assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());

        wait.pause().resume();
        TestServer.waitFor(() -> waiting.getAdapter().isEmpty());
        wait.get().findViewById(R.id.mTopRightButton).performClick();
        MyEvaluateActivity mine = Robolectric.buildActivity(MyEvaluateActivity.class,
                shadowOf(wait.get()).getNextStartedActivity()).setup().get();
        ListView reviewed = list(mine, tab);
        TestServer.waitFor(() -> reviewed.getAdapter().getCount() == 1);
        View row = reviewed.getAdapter().getView(0, null, reviewed);
        assertEquals(CONTENT, ((TextView) row.findViewById(R.id.mReviewContentTextView)).getText().toString());
        assertEquals(4f, ((StarBar) row.findViewById(R.id.mStarBar)).getStarProgress(), 0f);
    }

    private static ListView list(FragmentActivity screen, int tab) {
        return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mViewPager + ":" + tab)
                .getView().findViewById(R.id.mListView);
    }
}
