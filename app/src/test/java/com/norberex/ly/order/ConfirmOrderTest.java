package com.norberex.ly.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.norberex.ly.server.LyServer;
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

import java.math.BigDecimal;
import java.time.Duration;

/** Checkout of a mall goods bought at once from its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmOrderTest {

    /** The checkout screen as the goods detail screen starts it ("buy now", one piece of goods 2, first spec). */
    static ConfirmOrderActivity checkout(boolean withAddress) {
        User user = TestServer.login();
        if (withAddress) {
            RetrofitUtil.createApi(Apis.class).addAddress("张三", "北京市", "北京市", "朝阳区", "建国路1号", "100000", "13900000000", "1").blockingFirst();
        }
        Intent intent = new Intent().putExtra("orderInfo", "[{\"id\":\"0\",\"goodsId\":\"2\",\"priceId\":\"" + price("2").id + "\",\"quantity\":\"1\"}]");
        ConfirmOrderActivity a = Robolectric.buildActivity(ConfirmOrderActivity.class, intent).setup().get();
        TextView total = a.findViewById(R.id.mTotalPriceTextView);
        TextView name = a.findViewById(R.id.mNameTextView);
        TestServer.waitFor(() -> total.getText().length() > 0 && (!withAddress || name.getText().length() > 0));
        return a;
    }

    static State.Price price(String goodsId) {
        LyServer s = TestServer.get();
        synchronized (s.state) {
            return s.state.goods.stream().filter(g -> g.id.equals(goodsId)).findFirst().get().prices.get(0);
        }
    }

    static State.Order lastOrder() {
        LyServer s = TestServer.get();
        synchronized (s.state) {
            return s.state.orders.stream().filter(o -> o.uid.equals(User.get().id)).findFirst().get();
        }
    }

    @Test
    public void payByBalanceWithPayPassword() {
        ConfirmOrderActivity a = checkout(true);
        assertEquals("张三", ((TextView) a.findViewById(R.id.mNameTextView)).getText().toString());
        ListView ways = a.findViewById(R.id.mListView);
        ways.performItemClick(null, 2, 2);
        a.findViewById(R.id.mSubmitOrderTextView).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof InputPayPassowrdDialog);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mPayPasswordEditText)).setText(TestServer.PASSWORD);
        ShadowDialog.getLatestDialog().findViewById(R.id.mBuyButton).performClick();
        State.Order order = lastOrder();
        TestServer.waitFor(() -> order.state == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(TransactionDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        synchronized (TestServer.get().state) {
            assertEquals(new BigDecimal("1000.00").subtract(order.tranAmount), TestServer.get().state.user(order.uid).aviableBalance);
        }
    }

    @Test
    public void alipayAnswersNotPaid() {
        java.util.List<String> out = new java.util.ArrayList<>();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() {
            @Override
            public java.util.List<java.net.Proxy> select(java.net.URI uri) {
                if ("127.0.0.1".equals(uri.getHost()) || "localhost".equals(uri.getHost())) return java.util.Collections.singletonList(java.net.Proxy.NO_PROXY);
                out.add(uri.toString());
                return java.util.Collections.singletonList(new java.net.Proxy(uri.getScheme().startsWith("http") ? java.net.Proxy.Type.HTTP : java.net.Proxy.Type.SOCKS, new java.net.InetSocketAddress("127.0.0.1", 9)));
            }
            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, java.io.IOException ioe) { }
        });
        ConfirmOrderActivity a = checkout(true);
        ((ListView) a.findViewById(R.id.mListView)).performItemClick(null, 1, 1);
        a.findViewById(R.id.mSubmitOrderTextView).performClick();
        TestServer.waitFor(() -> "支付失败!".equals(ShadowToast.getTextOfLatestToast()) || "你已取消支付!".equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("ALIPAY toast " + ShadowToast.getTextOfLatestToast() + " outside: " + out);
        assertEquals(0, lastOrder().state);
        assertFalse(a.isFinishing());
    }

    @Test
    public void wechatAnswersNotPaid() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.signatures = new Signature[]{new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ConfirmOrderActivity a = checkout(true);
        a.findViewById(R.id.mSubmitOrderTextView).performClick();
        TestServer.waitFor(() -> "未能调起微信支付，可能您还没有安装微信!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, lastOrder().state);
    }

    @Test
    public void orderWithoutAddressIsRefused() {
        ConfirmOrderActivity a = checkout(false);
        a.findViewById(R.id.mSubmitOrderTextView).performClick();
        assertEquals("请先选择收货地址!", ShadowToast.getTextOfLatestToast());
    }
}
