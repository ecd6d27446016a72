/*
 * Checks the bill screen's three tabs against records seeded straight into the server State: one
 * merchant payment, one finished withdraw and 25 earnings. The first load must bring 1, 1 and 20
 * rows, which shows that earnings come in pages of 20. A pull up at the end of the earnings list,
 * built from raw touch events, must then load the other 5. Rows are read by asking each list's
 * adapter for a fresh view, not from on-screen children.
 */
package com.norberex.ly.finance;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.BillActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/** Bills: the expense, withdraw and earnings records of the user, the earnings paged by a pull up. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {

    @Test
    public void billShowsRecordsAndPagesEarnings() {
        User user = TestServer.login();
        State state = TestServer.get().state;
        // Seeding is done under the State lock, because the server uses the same object.
        synchronized (state) {
            State.MchPay pay = new State.MchPay();
            pay.id = state.nid(); pay.uid = user.id; pay.mchName = "鱼乐餐厅"; pay.tranTime = "2024-05-01 12:00:00";
            pay.channel = 1; pay.state = 1; pay.totalAmount = new BigDecimal("8"); pay.consumeAmount = BigDecimal.ZERO;
            state.mchPays.add(pay);
            State.Withdraw w = new State.Withdraw();
            w.id = state.nid(); w.uid = user.id; w.kind = "wallet"; w.withdrawAmout = new BigDecimal("100"); w.state = 3;
            w.successTime = "2024-05-02 12:00:00";
            state.withdraws.add(w);
            // Earning i has amount i, so row n shows amount n + 1 when rows keep the seeded order,
            // which is what the checks below expect.
            for (int i = 1; i <= 25; i++) {
                JsonObject o = new JsonObject();
                o.addProperty("uid", user.id); o.addProperty("kind", "earning");
                o.addProperty("tranTime", String.format("2024-04-%02d 00:00:00", i)); o.addProperty("amount", i); o.addProperty("consumeBalance", 0.5);
                state.incomes.add(o);
            }
        }
        BillActivity_ bill = Robolectric.buildActivity(BillActivity_.class).setup().get();
        ViewPager pager = bill.findViewById(R.id.mViewPager);
        ListView expense = list(pager, 0), withdraw = list(pager, 1), earnings = list(pager, 2);
        // Loading 20 of the 25 earnings on the first page fixes the page size at 20.
        TestServer.waitFor(() -> expense.getCount() == 1 && withdraw.getCount() == 1 && earnings.getCount() == 20);
        assertEquals("鱼乐餐厅", text(expense, R.id.mMerchantNameTextView));
        assertEquals("￥8.00", text(expense, R.id.mMoneyTextView));
        assertEquals("抵换成功", text(withdraw, R.id.mWithdrawStatueDescTextView));
        // Earnings show the amount with no decimals, unlike the expense row's two.
        assertEquals("+￥1", text(earnings, R.id.mMoneyEarningsTextView));

        // The radio button switches the pager to page 2, the earnings.
        bill.findViewById(R.id.mIncomeRecordRadioButton).performClick();
        assertEquals(2, pager.getCurrentItem());
        // Scrolls to the last loaded row, because the pull up only acts once the list can scroll
        // no further down.
        earnings.setSelection(19);
        TestServer.waitFor(() -> !earnings.canScrollVertically(1));
        // Touches go to the list's grandparent, the view that handles the pull.
        View frame = (View) earnings.getParent().getParent();
        long t = SystemClock.uptimeMillis();
        // A down at y 300, a small move to 280, a long move up to 40 and a release there make a
        // 260 pixel upward drag.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 280}, {MotionEvent.ACTION_MOVE, 40},
                {MotionEvent.ACTION_UP, 40}}) {
            // obtain takes down time, event time, action, x 100, the row's y and meta state 0.
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], 100, e[1], 0));
        }
        // The second page adds the last 5 rows; row 20 is the 21st earning, amount 21.
        TestServer.waitFor(() -> earnings.getCount() == 25);
        assertEquals("+￥21", text(earnings, R.id.mMoneyEarningsTextView, 20));
    }

    /**
     * Reaches a page's list through the adapter's fragment, which must already have its view.
     */
    private static ListView list(ViewPager pager, int page) {
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.mListView);
    }

    private static String text(ListView list, int id) {
        return text(list, id, 0);
    }

    private static String text(ListView list, int id, int row) {
        // Asks the adapter for a fresh row view, so rows that are off screen can be read too.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
