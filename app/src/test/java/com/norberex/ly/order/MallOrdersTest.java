/*
 * Drives the mall order screens against the in-process TestServer, with Robolectric standing in
 * for Android. Each test first seeds orders straight into the server's State through order(), then
 * opens screens and clicks views. It follows each screen the previous one started through next(),
 * and confirms dialogs with sure(). Results are checked on screen and also on the shared State
 * objects, which the app's requests change on another thread, so reads and writes of State are
 * made under its lock. TestServer.waitFor polls until the asynchronous loads and responses have
 * landed.
 */
package com.norberex.ly.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.store.AfterSaleRecordDetailActivity;
import com.norberex.ly.ui.activities.store.AfterSaleStateActivity;
import com.norberex.ly.ui.activities.store.LogisticsActivity;
import com.norberex.ly.ui.activities.store.MyOrderActivity;
import com.norberex.ly.ui.activities.store.OrderDetailActivity;
import com.norberex.ly.ui.activities.store.ReplyAfterSaleActivity;
import com.norberex.ly.ui.fragment.MyMallOrderFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** The user's mall orders: the lists by state, an order's detail and logistics, and after-sale. */
@RunWith(RobolectricTestRunner.class)
public class MallOrdersTest {
    /** The order lists' types (MyOrderActivity's TYPE_ constants). */
    static final int PAY = 0, SEND_OUT = 1, RECEIVING = 2, COMPLETE = 3;

    /** An order of the user on the server, paid and shipped as far as state asks (the seller's part). */
    static State.Order order(User user, int state) {
        // The server state is shared with the server's request handling, so the new order is built
        // and inserted under its monitor.
        State st = TestServer.get().state;
        synchronized (st) {
            State.Goods g = st.goods.get(1);
            State.Price p = g.prices.get(0);
            State.Order o = new State.Order();
            // Math.min stores 0 as unpaid and anything higher as paid (1): order(user, 2) is
            // stored as 1 and then shipped below, while order(user, 3) stays 1 with no shipping
            // step.
            o.id = st.nid(); o.uid = user.id; o.state = Math.min(state, 1); o.chooseFlag = 4; o.mchName = "测试商户"; o.mchCode = g.mchCode;
            o.goodsId = g.id; o.priceId = p.id; o.goodsImage = g.coverImage; o.goodsName = g.name; o.goodsSpecDesc = p.goodsSpec;
            o.quantity = 1; o.goodsPrice = o.tranAmount = p.cashAmount; o.freight = o.consumeAmount = o.expectAmount = BigDecimal.ZERO;
            o.receiptPeople = "张三"; o.receiptPhone = "13900000000"; o.receiptAddress = "北京市朝阳区建国路1号"; o.createTime = "2026-01-01 10:00:00";
            // The order uses the first price of goods index 1, so that price's inventory goes down
            // by one, as a real purchase would do.
            p.inventory--;
            // Inserting at index 0 puts the newest order first, the order the lists show.
            st.orders.add(0, o);
            // Only state 2 calls the server's ship step; the logistics test later reads
            // shipped.logisticsNumber from this order.
            if (state == 2) st.ship(o.id);
            return o;
        }
    }

    /** The order list of one state, found in the fragments of the orders screen, once it holds rows rows. */
    static ListView list(FragmentActivity a, int type, int rows) {
        // find returns null when no added fragment of that type exists, and the getView call below
        // then throws.
        MyMallOrderFragment f = find(a.getSupportFragmentManager(), type);
        ListView lv = f.getView().findViewById(R.id.mListView);
        // Blocks until the fragment's request has filled the adapter with exactly rows items, so a
        // list that never reaches that count fails the wait rather than the assertion.
        TestServer.waitFor(() -> lv.getAdapter().getCount() == rows);
        return lv;
    }

    private static MyMallOrderFragment find(FragmentManager fm, int type) {
        // Searches depth first: the top-level fragments, then the child managers of each added
        // fragment, returning the first match.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof MyMallOrderFragment && ((MyMallOrderFragment) f).getType() == type) return (MyMallOrderFragment) f;
            // Fragments not yet added are skipped, since their child managers hold no pages yet.
            MyMallOrderFragment c = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (c != null) return c;
        }
        return null;
    }

    /** The screen that from started, built from the Intent it started it with. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity consumes the Intent, so each started screen can be taken only
        // once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the screen has issued its first load when it
        // is returned.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static void sure() {
        // Confirms the newest dialog; idling the main looper then runs what the click posted, such
        // as the request it starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void ordersByStateCancelAndConfirmReceipt() {
        User user = TestServer.login();
        // The unpaid order is stored as 0 and lands on the pay tab; the shipped one passes through
        // ship and lands on the receiving tab, one row each.
        State.Order unpaid = order(user, 0), shipped = order(user, 2);
        // "my orders" of the personal page, its commodity tab
        com.norberex.ly.ui.activities.MyOrderActivity a = Robolectric.buildActivity(com.norberex.ly.ui.activities.MyOrderActivity.class,
                new Intent()).setup().get();
        a.findViewById(1).performClick();
        ListView pay = list(a, PAY, 1);
        // On an unpaid row the state text view is the cancel action; its confirm dialog is
        // accepted by sure().
        pay.getAdapter().getView(0, null, pay).findViewById(R.id.mOrderStateTextView).performClick();
        sure();
        TestServer.waitFor(() -> "订单取消成功!".equals(ShadowToast.getTextOfLatestToast()));
        // A cancelled order is removed from the server, so findOrder gives null.
        synchronized (TestServer.get().state) {
            assertNull(TestServer.get().state.findOrder(unpaid.id));
        }

        a.findViewById(R.id.mWaitForReceivingOrderRadioButton).performClick();
        // The tab switch posts its page change, so the looper is idled before the receiving list
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ListView receiving = list(a, RECEIVING, 1);
        receiving.getAdapter().getView(0, null, receiving).findViewById(R.id.mHandlerOrHintTextView).performClick();
        sure();
        TestServer.waitFor(() -> "确认收货成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Confirming receipt moves the order to state 3, and the complete tab then holds exactly
        // that one order.
        assertEquals(3, shipped.state);
        list(a, COMPLETE, 1);
    }

    @Test
    public void orderDetailShowsLogistics() {
        User user = TestServer.login();
        State.Order shipped = order(user, 2);
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class, new Intent()).setup().get();
        orders.findViewById(RECEIVING).performClick();
        // A click on row 0 opens the order's detail screen with the order in its Intent.
        list(orders, RECEIVING, 1).performItemClick(null, 0, 0);

        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        assertEquals("张三", text(detail, R.id.mConsigneeNameTextView));
        assertEquals(shipped.goodsName, text(detail, R.id.mCommodityNameTextView));
        // For a shipped order the first button is the confirm-receipt action and the second opens
        // logistics.
        assertEquals("确认收货", text(detail, R.id.mFirstHandlerButton));
        detail.findViewById(R.id.mSecondHandlerButton).performClick();

        LogisticsActivity logistics = next(detail, LogisticsActivity.class);
        ListView traces = logistics.findViewById(R.id.mListView);
        // The server answers the logistics query with two trace entries.
        TestServer.waitFor(() -> traces.getAdapter().getCount() == 2);
        assertTrue(text(logistics, R.id.mLogisticsCompanyNameTextView).contains(shipped.logisticsNumber));
        // Row 0 is the newest trace.
        TextView newest = traces.getAdapter().getView(0, null, traces).findViewById(R.id.mLogisticsInformationTextView);
        assertTrue(newest.getText().toString().startsWith("快件运输中"));
    }

    /** Applies for after-sale from the detail screen's button with reason 2 ("质量问题"); the screen goes back with the order. */
    static Intent applyAfterSale(OrderDetailActivity detail) {
        detail.findViewById(R.id.mSecondHandlerButton).performClick();
        // Kept so that the reply screen's result can be handed back to the detail screen as the
        // answer to this Intent.
        Intent toReply = shadowOf(detail).getNextStartedActivity();
        ReplyAfterSaleActivity reply = Robolectric.buildActivity(ReplyAfterSaleActivity.class, toReply).setup().get();
        reply.findViewById(R.id.mRefundReasonContainer).performClick();
        // Item 1 of the reason dialog is the second reason, the one the record screen shows later.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) reply.findViewById(R.id.mRefundDescriptionEditText)).setText("屏幕有划痕");
        reply.findViewById(R.id.mRightText).performClick();
        // The reply screen finishes only after the server has accepted the application.
        TestServer.waitFor(reply::isFinishing);
        // Feeding the result to the detail screen makes it refresh its button from the returned
        // order.
        shadowOf(detail).receiveResult(toReply, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        // The result Intent carries the order under the "order" extra, which the record screen is
        // built from.
        return shadowOf(reply).getResultIntent();
    }

    @Test
    public void afterSaleApplyCancelAndRefundRecord() {
        User user = TestServer.login();
        // A paid order sits on the waiting-to-ship tab; its type is passed through the "type"
        // extra as the pay result screen does.
        State.Order paid = order(user, 1);
        // the pay result screen's "view order": the waiting-to-ship tab
        MyOrderActivity orders = Robolectric.buildActivity(MyOrderActivity.class,
                new Intent().putExtra("type", SEND_OUT)).setup().get();
        list(orders, SEND_OUT, 1).performItemClick(null, 0, 0);
        OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
        assertEquals("申请售后", text(detail, R.id.mSecondHandlerButton));

        applyAfterSale(detail);
        // An application moves the order to state 4 on the server; the detail button then reads
        // after-sale in progress.
        assertEquals(4, paid.state);
        assertEquals("售后中", text(detail, R.id.mSecondHandlerButton));
        detail.findViewById(R.id.mSecondHandlerButton).performClick();
        // The in-progress button opens the after-sale state screen, whose handler button cancels
        // the application after confirmation.
        Intent toState = shadowOf(detail).getNextStartedActivity();
        AfterSaleStateActivity state = Robolectric.buildActivity(AfterSaleStateActivity.class, toState).setup().get();
        state.findViewById(R.id.mHandlerButton).performClick();
        sure();
        TestServer.waitFor(state::isFinishing);
        // Cancelling returns the order to paid (1), and the detail button again offers an
        // after-sale application.
        assertEquals(1, paid.state);
        shadowOf(detail).receiveResult(toState, Activity.RESULT_OK, shadowOf(state).getResultIntent());
        assertEquals("申请售后", text(detail, R.id.mSecondHandlerButton));

        // The second application is then refunded directly on the server, as a seller would do it.
        Intent back = applyAfterSale(detail);
        // refund is called without taking the state's lock here.
        TestServer.get().state.refund(paid.id);
        AfterSaleRecordDetailActivity record = Robolectric.buildActivity(AfterSaleRecordDetailActivity.class,
                new Intent().putExtra("order", (Parcelable) back.getParcelableExtra("order"))).setup().get();
        // The record screen loads the record asynchronously, so the wait is for the reason field
        // to be filled.
        TestServer.waitFor(() -> text(record, R.id.mRefundReasonEditText).length() > 0);
        assertEquals("质量问题", text(record, R.id.mRefundReasonEditText));
        assertEquals("屏幕有划痕", text(record, R.id.mRefundDescriptionEditText));
        // The amount is shown with two decimals: a tranAmount of 99.9 gives "￥99.90".
        assertEquals("￥" + paid.tranAmount.setScale(2), text(record, R.id.mMoneyTextView));
    }
}
