/*
 * Drives the discover fragment and the screens it opens against the shared test server.
 * discovery() hosts the fragment in a plain BaseActivity and waits for the server's replies. Each
 * test then follows started intents by building the next activity from the recorded intent. Most
 * tests log in a new user and first seed the server state under its lock, for example with an
 * address, a bank card, commission, an order or an income entry. One test empties the goods list
 * and restores it in finally, because every test in the JVM shares that state.
 */
package com.norberex.ly.discover;

import static com.norberex.ly.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvanix.framework.context.BaseActivity;
import com.google.gson.JsonObject;
import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.InputPasswordActivity_;
import com.norberex.ly.ui.activities.discover.BuyRecordActivity;
import com.norberex.ly.ui.activities.discover.CommodityBuyStatusActivity_;
import com.norberex.ly.ui.activities.discover.CommodityDetailActivity;
import com.norberex.ly.ui.activities.discover.ConfirmOrderActivity;
import com.norberex.ly.ui.activities.discover.PopularizeQRCodeActivity_;
import com.norberex.ly.ui.activities.discover.RecommendEarningsActivity_;
import com.norberex.ly.ui.activities.discover.WithdrawActivity_;
import com.norberex.ly.ui.activities.discover.WithdrawRecordActivity;
import com.norberex.ly.ui.activities.finance.WithdrawStatusActivity_;
import com.norberex.ly.ui.fragment.DiscoveryFragment;
import com.norberex.ly.ui.widget.NumberView;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Discover: the commodity carousel, buying with a quantity, buy records, withdrawing the commission
 * and the referral QR code / earnings. Nothing in the app adds DiscoveryFragment (its live twin is
 * ExpenseStoreFactoryActivity), so it is hosted as its code expects, in a BaseActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    /**
     * Starts the server once for the class; logins in the tests reuse it.
     */
    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    public void browseShowsCommoditiesAndCommissionAndOpensTheDetail() {
        TestServer.login();
        DiscoveryFragment f = discovery();
        // The carousel adapter holds the three goods the server returned.
        assertEquals(3, ((RecyclerView) f.getView().findViewById(R.id.mDiscreteScrollView)).getAdapter().getItemCount());
        // A new user has no commission, shown as zero with two decimals.
        assertEquals("￥0.00", text(f.getView(), R.id.mEarningsTextView));
        assertEquals(f.getString(R.string.hint_recommend_expense_merchant), text(f.getView(), R.id.mRecommendButton));
        Intent detail = openDetail(f);
        assertEquals(CommodityDetailActivity.class.getName(), detail.getComponent().getClassName());
        CommodityDetailActivity a = Robolectric.buildActivity(CommodityDetailActivity.class, detail).setup().get();
        WebView web = find(a.getWindow().getDecorView(), WebView.class);
        // The detail screen loads a web page. The wait ends once the WebView shadow has recorded a
        // URL, which must carry the first commodity's id.
        TestServer.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("find/goods/detail/page?id=1"));
    }

    @Test
    public void signedOutWithNoGoodsTheListIsAskedOnceAndRecommendOpensNothing() {
        State st = TestServer.get().state;
        List<State.Commodity> goods;
        synchronized (st) {
            // A copy is kept so the finally block can put the goods back.
            goods = new ArrayList<>(st.findGoods);
            st.findGoods.clear();
        }
        AtomicInteger requests = new AtomicInteger();
        RxJavaPlugins.setOnObservableSubscribe((observable, observer) -> {
            requests.incrementAndGet();
            return observer;
        });
        try {
            BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
            DiscoveryFragment f = new DiscoveryFragment();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
            // Two windows of 1.5 s each. The count taken after the first must not grow in the
            // second, which proves an empty list is not asked for again and again.
            long settled = System.currentTimeMillis() + 1500, end = settled + 1500;
            TestServer.waitFor(() -> System.currentTimeMillis() > settled);
            int asked = requests.get();
            TestServer.waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(asked, requests.get());
            f.getView().findViewById(R.id.mRecommendButton).performClick();
            // With no goods, the recommend button must start no activity.
            assertNull(shadowOf(host).getNextStartedActivity());
        } finally {
            // Removes the hook and restores the goods even when an assertion fails, so later tests
            // see the full list.
            RxJavaPlugins.reset();
            synchronized (st) {
                st.findGoods.addAll(goods);
            }
        }
    }

    @Test
    public void buyWithQuantitySignsTheOrderAndListsItInBuyRecords() {
        User user = TestServer.login();
        State st = TestServer.get().state;
        synchronized (st) {
            State.Address a = new State.Address();
            // A saved address for this user lets the order screen fill in its recipient.
            a.id = st.nid(); a.uid = st.byPhone(user.phone).id; a.name = "王五"; a.phone = user.phone; a.addressDetail = "北京市东城区1号";
            st.addresses.add(a);
        }
        DiscoveryFragment f = discovery();
        CommodityDetailActivity detail = Robolectric.buildActivity(CommodityDetailActivity.class, openDetail(f)).setup().get();
        detail.findViewById(R.id.mBuyRightNowButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberView number = dialog.findViewById(R.id.mNumberView);
        // The quantity starts at 1, and one press on the increase button makes it 2.
        assertEquals(1, number.getNumber());
        number.findViewById(R.id.mIncreaseImageButton).performClick();
        dialog.findViewById(R.id.mBuyButton).performClick();
        Intent order = shadowOf(detail).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), order.getComponent().getClassName());

        ConfirmOrderActivity confirm = Robolectric.buildActivity(ConfirmOrderActivity.class, order).setup().get();
        TestServer.waitFor(() -> text(confirm.getWindow().getDecorView(), R.id.mNameTextView).equals("王五"));
        // Two items come to 118.00, plus 10.00 postage, for the 128.00 the order records.
        assertEquals("￥118.00 + 邮费:￥10.00", text(confirm.getWindow().getDecorView(), R.id.mTotalPriceTextView));
        confirm.findViewById(R.id.mSureButton).performClick();
        // Waits for the first toast after submitting, which reports that payment could not be
        // started.
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > 0);
        // WeChat is not installed, so the order is made but not paid.
        assertEquals("未能调起微信支付，可能您还没有安装微信!", ShadowToast.getTextOfLatestToast());
        synchronized (st) {
            State.FindOrder o = st.findOrders.get(0);
            // The order keeps the chosen quantity of 2 and the total including postage.
            assertEquals(2, o.buyNum);
            assertEquals(0, new BigDecimal("128.00").compareTo(o.tranAmount));
        }

        f.getView().findViewById(R.id.mBuyRecordButton).performClick();
        BuyRecordActivity records = Robolectric.buildActivity(BuyRecordActivity.class,
                shadowOf(f.getActivity()).getNextStartedActivity()).setup().get();
        // A record row joins the goods name and the quantity with "*".
        TestServer.waitFor(() -> texts(records.findViewById(R.id.mListView)).contains("有机大米 5kg*2"));
        assertTrue(texts(records.findViewById(R.id.mListView)).containsAll(List.of("￥128.00", "未发货")));

        // Only a paid order opens the status screen: started as the order screen starts it.
        Activity status = Robolectric.buildActivity(CommodityBuyStatusActivity_.class,
                CommodityBuyStatusActivity_.intent(confirm).payWay("微信支付成功").get()).setup().get();
        assertEquals("微信支付成功", text(status.getWindow().getDecorView(), R.id.mStatusTopDescTextView));
    }

    @Test
    public void withdrawTakesTheCommissionToTheBoundCard() {
        User user = TestServer.login();
        State st = TestServer.get().state;
        State.User su;
        synchronized (st) {
            su = st.byPhone(user.phone);
            // Seeds 100.00 of commission and a bound card for this user on the server.
            su.commission = new BigDecimal("100.00");
            State.BankCard c = new State.BankCard();
            c.id = st.nid(); c.uid = su.id; c.bankName = "中国银行"; c.bankAccount = "6216610100001234"; c.state = 1;
            st.cards.add(c);
        }
        // The local user gets an id card and binding flag, and is saved; in that state the
        // withdraw button opens the withdraw screen, as asserted next.
        user.idcard = "110101199001011234";
        user.bindingFlag = 1;
        user.save();
        DiscoveryFragment f = discovery();
        f.getView().findViewById(R.id.mWithdrawButton).performClick();
        Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(WithdrawActivity_.class.getName(), next.getComponent().getClassName());

        WithdrawActivity_ w = Robolectric.buildActivity(WithdrawActivity_.class, next).setup().get();
        // The card row shows the last four digits of the seeded account.
        TestServer.waitFor(() -> text(w.getWindow().getDecorView(), R.id.mSumCanBeWithdrawTextView).equals("100.00")
                && text(w.getWindow().getDecorView(), R.id.mBankCardNumberEndTextView).equals("1234"));
        // the tax rate comes in its own reply: the line shows once it has arrived and 50 is typed
        TestServer.waitFor(() -> {
            ((EditText) w.findViewById(R.id.mMoneyWannaSubstituteEditText)).setText("50");
            // The text is set again on every poll, because the line only appears once the rate has
            // arrived. 50 × 20% gives 10.0.
            return text(w.getWindow().getDecorView(), R.id.mWithdrawHandlingChargeTextView).equals("个人所得税(20.0%)：10.0");
        });
        w.findViewById(R.id.mSubmitButton).performClick();
        Intent pw = shadowOf(w).getNextStartedActivity();
        assertEquals(InputPasswordActivity_.class.getName(), pw.getComponent().getClassName());
        // The password screen's result is fed back with the pay password. The withdraw screen then
        // submits, finishes and starts the status screen.
        shadowOf(w).receiveResult(pw, Activity.RESULT_OK, new Intent().putExtra("data", TestServer.PASSWORD));
        TestServer.waitFor(w::isFinishing);
        Intent done = shadowOf(w).getNextStartedActivity();
        assertEquals(WithdrawStatusActivity_.class.getName(), done.getComponent().getClassName());
        Activity status = Robolectric.buildActivity(WithdrawStatusActivity_.class, done).setup().get();
        assertEquals("￥50", text(status.getWindow().getDecorView(), R.id.mWithdrawMoneyTextView));
        // The discover package's own status screen is opened by nothing: started as its code expects.
        status = Robolectric.buildActivity(com.norberex.ly.ui.activities.discover.WithdrawStatusActivity_.class,
                com.norberex.ly.ui.activities.discover.WithdrawStatusActivity_.intent(w).money("50").get()).setup().get();
        assertEquals("￥50", text(status.getWindow().getDecorView(), R.id.mWithdrawMoneyTextView));
        synchronized (st) {
            // 100.00 − 50 leaves 50.00. BigDecimal.equals also compares scale, so the expected
            // value is written with two decimals.
            assertEquals(new BigDecimal("50.00"), su.commission);
        }

        w.findViewById(R.id.mWithdrawRecordButton).performClick();
        WithdrawRecordActivity records = Robolectric.buildActivity(WithdrawRecordActivity.class,
                shadowOf(w).getNextStartedActivity()).setup().get();
        // The withdraw records list is waited on until one of its rows mentions the amount of 50.
        TestServer.waitFor(() -> texts(records.findViewById(R.id.mListView)).stream().anyMatch(s -> s.contains("50")));
    }

    @Test
    public void aMemberGetsTheQrCodeOfTheCommodityInView() {
        User user = TestServer.login();
        DiscoveryFragment f = discovery();
        // For a user with no orders, the recommend button opens the QR code screen.
        f.getView().findViewById(R.id.mRecommendButton).performClick();
        Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(PopularizeQRCodeActivity_.class.getName(), next.getComponent().getClassName());
        Activity qr = Robolectric.buildActivity(PopularizeQRCodeActivity_.class, next).setup().get();
        ImageView image = qr.findViewById(R.id.mQRCodeImageView);
        // The QR image is set asynchronously, so the test waits until a bitmap drawable is
        // present; it must be 500 px wide.
        TestServer.waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(user.phone, text(qr.getWindow().getDecorView(), R.id.mPhoneTextView));
        assertEquals(500, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aBuyerSeesTheRecommendEarnings() {
        User user = TestServer.login();
        State st = TestServer.get().state;
        synchronized (st) {
            // A paid order plus a commission income entry for this user. The order changes the
            // recommend button's label and target.
            State.FindOrder o = new State.FindOrder();
            o.id = st.nid(); o.uid = st.byPhone(user.phone).id; o.goodsName = "山茶油 1L"; o.buyNum = 1; o.tranAmount = new BigDecimal("118");
            st.findOrders.add(o);
            JsonObject e = new JsonObject();
            e.addProperty("uid", o.uid); e.addProperty("kind", "commission"); e.addProperty("phone", "139****0001");
            e.addProperty("amount", 6.5); e.addProperty("state", 1); e.addProperty("buyNum", 1); e.addProperty("type", 2);
            e.addProperty("accountTime", "2024-05-01");
            st.incomes.add(e);
        }
        DiscoveryFragment f = discovery();
        assertEquals(f.getString(R.string.hint_my_recommend), text(f.getView(), R.id.mRecommendButton));
        f.getView().findViewById(R.id.mRecommendButton).performClick();
        Intent next = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(RecommendEarningsActivity_.class.getName(), next.getComponent().getClassName());
        Activity earnings = Robolectric.buildActivity(RecommendEarningsActivity_.class, next).setup().get();
        ListView list = earnings.findViewById(R.id.mListView);
        TestServer.waitFor(() -> texts(list).contains("推荐收益"));
        // A row shows the masked phone joined to buyNum with "*", the amount as given and the
        // date. The total uses two decimals: 6.5 becomes 6.50.
        assertTrue(texts(list).containsAll(List.of("139****0001*1", "￥6.5", "2024-05-01")));
        assertEquals("￥6.50", text(earnings.getWindow().getDecorView(), R.id.mTotalRecommendEarningsTextView));
    }

    /** The fragment in a host activity, once the carousel and the commission have come in. */
    private static DiscoveryFragment discovery() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        DiscoveryFragment f = new DiscoveryFragment();
        // commitNow attaches the fragment at once, so getView is already non-null inside the wait.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        TestServer.waitFor(() -> f.getView().findViewById(R.id.mIsExpenseMerchantContainerView).getVisibility() == View.VISIBLE);
        return f;
    }

    /** Taps the first commodity of the carousel. */
    private static Intent openDetail(DiscoveryFragment f) {
        RecyclerView list = f.getView().findViewById(R.id.mDiscreteScrollView);
        // Waits until the carousel has laid out at least one child before tapping it.
        TestServer.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.mCommodityContainer).performClick();
        return shadowOf(f.getActivity()).getNextStartedActivity();
    }

    /**
     * Depth-first search that returns the first view of the type in child order, or null if there
     * is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // The ViewGroup check in the loop condition makes leaf views end the search immediately.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
