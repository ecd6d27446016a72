/*
 * Robolectric tests of checkout for one piece of goods bought at once: the screen is built from
 * the same orderInfo extra the goods detail screen sends, after the user's vouchers are set on the
 * server and, if needed, an address is added through the real Api. They then choose a pay way
 * through the list, submit, and check toasts, started screens and the order and balances kept in
 * the server State. Balance payment, a wrong then right pay password, Alipay and WeChat answers
 * and a missing address are covered. State is read and changed only under its lock. Network
 * answers arrive on other threads, so checks wait with TestServer.waitFor.
 */
package com.norberex.ly.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.store.ConfirmOrderActivity;
import com.norberex.ly.ui.activities.store.TransactionDetailActivity;
import com.norberex.ly.ui.dialog.InputPayPassowrdDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Checkout of a mall goods bought at once from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {

    /**
     * The checkout screen as the goods detail screen starts it ("buy now": one piece of goods 1, first spec),
     * for the user, given 20.00 in vouchers.
     */
    static ConfirmOrderActivity checkout(User user, boolean withAddress) {
        State st = TestServer.get().state;
        String priceId;
        synchronized (st) {
            // 20.00 in vouchers are set for the user before the screen loads;
            // vouchersBalanceAndPayByBalance expects 15.00 left after a 5.00 voucher is used.
            st.user(user.id).consumeBalance = new BigDecimal("20.00");
            priceId = st.goods.get(0).prices.get(0).id;
        }
        if (withAddress) {
            // The address goes through the same Api the app uses, and blockingFirst waits for the
            // answer, so the server already has it when the screen asks for addresses.
            RetrofitUtil.createApi(Apis.class).addAddress("张三", "北京市", "北京市", "朝阳区", "建国路1号", "100000", "13900000000", "1").blockingFirst();
        }
        // One entry with quantity 1 of goods 1 and the goods' first price id from the server.
        Intent intent = new Intent().putExtra("orderInfo", "[{\"id\":\"0\",\"goodsId\":\"1\",\"priceId\":\"" + priceId + "\",\"quantity\":\"1\"}]");
        ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        // Totals and the address load asynchronously; this waits for a total and, only when an
        // address was added, for the receiver name.
        TestServer.waitFor(() -> text(a, R.id.mTotalPriceTextView).length() > 0 && (!withAddress || text(a, R.id.mNameTextView).length() > 0));
        return a;
    }

    static String text(ConfirmOrderActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The user's newest order on the server. */
    static State.Order lastOrder(User user) {
        State st = TestServer.get().state;
        synchronized (st) {
            // get throws if the user has no order yet, so callers use it only after submitting.
            return st.orders.stream().filter(o -> o.uid.equals(user.id)).findFirst().get();
        }
    }

    /** Chooses the balance pay way, submits and types the pay password. */
    static void payByBalance(ConfirmOrderActivity a, String password) {
        ((ListView) a.findViewById(R.id.mListView)).performItemClick(null, 2, 2);
        a.findViewById(R.id.mSubmitOrderTextView).performClick();
        // The password dialog appears after the order is placed, so it is awaited before typing.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputPayPassowrdDialog && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mPayPasswordEditText)).setText(password);
        ShadowDialog.getLatestDialog().findViewById(R.id.mBuyButton).performClick();
    }

    @Test
    public void vouchersBalanceAndPayByBalance() {
        User user = TestServer.login();
        ConfirmOrderActivity a = checkout(user, true);
        assertEquals("张三", text(a, R.id.mNameTextView));
        // goods 59.00 + freight 8.00 - voucher 5.00 in cash, and 10.00 that may be paid otherwise
        assertEquals("5元", text(a, R.id.mUseDiscountCouponTextView));
        assertEquals("合计(含运费)：72.00元", text(a, R.id.mTotalPriceTextView));
        a.findViewById(R.id.mUseBalanceTextView).performClick();
        assertEquals("10元", text(a, R.id.mOtherAmountTextView));

        payByBalance(a, TestServer.PASSWORD);
        State.Order order = lastOrder(user);
        // state 1 marks the order paid; 400 ms of idling lets the screen start the transaction
        // detail screen.
        TestServer.waitFor(() -> order.state == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(TransactionDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        synchronized (TestServer.get().state) {
            // chooseFlag 3 is what the server recorded for this balance payment.
            assertEquals(3, order.chooseFlag);
            State.User u = TestServer.get().state.user(order.uid);
            assertEquals(new BigDecimal("928.00"), u.aviableBalance);
            // 20.00 in vouchers minus the 5.00 used leaves 15.00.
            assertEquals(new BigDecimal("15.00"), u.consumeBalance);
        }
    }

    @Test
    public void wrongPayPasswordLeavesOrderUnpaidAndRetryPaysIt() {
        User user = TestServer.login();
        ConfirmOrderActivity a = checkout(user, true);
        payByBalance(a, "654321");
        // The wrong password only brings the server's error toast; the order stays at state 0 and
        // the screen stays open.
        TestServer.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        State.Order order = lastOrder(user);
        assertEquals(0, order.state);
        assertFalse(a.isFinishing());

        // the retry pays the order already placed, and places no other
        payByBalance(a, TestServer.PASSWORD);
        TestServer.waitFor(() -> order.state == 1);
        // The same State.Order object is still the user's order, so the retry placed no second
        // order.
        assertSame(order, lastOrder(user));
    }

    @Test
    public void alipayAnswersNotPaid() {
        // The SDK may reach no outside host: any such connection is listed and refused here.
        List<URI> outside = new ArrayList<>();
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Local connections, as to TestServer, go direct; any other host is recorded and
                // routed to a local proxy address instead of going out.
                if ("127.0.0.1".equals(uri.getHost())) return Collections.singletonList(Proxy.NO_PROXY);
                outside.add(uri);
                return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            User user = TestServer.login();
        ConfirmOrderActivity a = checkout(user, true);
            ((ListView) a.findViewById(R.id.mListView)).performItemClick(null, 1, 1);
            a.findViewById(R.id.mSubmitOrderTextView).performClick();
            TestServer.waitFor(() -> "支付失败!".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, lastOrder(user).state);
            assertFalse(a.isFinishing());
            // The failure message lists any outside URIs that were tried.
            assertTrue(outside.toString(), outside.isEmpty());
        } finally {
            // The previous default selector is put back even if the test fails, so later tests get
            // their usual network.
            ProxySelector.setDefault(before);
        }
    }

    @Test
    public void wechatAnswersNotPaid() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.signatures = new Signature[]{new Signature("00")};
        // A package named com.tencent.mm is installed so the app sees WeChat as present; the
        // expected toast shows it still does not get WeChat to pay.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        User user = TestServer.login();
        ConfirmOrderActivity a = checkout(user, true);
        // No pay way is chosen, so the screen's default pay way is used, which leads to the WeChat
        // message checked below.
        a.findViewById(R.id.mSubmitOrderTextView).performClick();
        TestServer.waitFor(() -> "未能调起微信支付，可能您还没有安装微信!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, lastOrder(user).state);
    }

    @Test
    public void orderWithoutAddressIsRefused() {
        ConfirmOrderActivity a = checkout(TestServer.login(), false);
        a.findViewById(R.id.mSubmitOrderTextView).performClick();
        // The toast is checked right after the click, with no wait, so the refusal happens before
        // anything is sent to the server.
        assertEquals("请先选择收货地址!", ShadowToast.getTextOfLatestToast());
    }
}
