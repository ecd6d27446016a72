/*
 * Checks merchant payment through the pay screen against the in-process server. Each test starts
 * from the logged-in user and the first merchant that takes balance payments, and keeps live
 * references to both server objects, so changes made to them are seen by the server. payScreen
 * opens the screen with an amount typed in; sure() presses pay and, for balance, answers the
 * password screen by hand. This is needed because Robolectric starts no activity by itself: the
 * password screen's result has to be fed back to the pay screen.
 */
package com.norberex.ly.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.InputPasswordActivity_;
import com.norberex.ly.ui.activities.merchant.MerchantPayActivity_;
import com.norberex.ly.ui.activities.merchant.MerchantPayBalanceStatusActivity_;
import com.norberex.ly.ui.activities.merchant.MerchantPayMoneyInputActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.Objects;

/** Paying a merchant: by balance with the pay password, and the WeChat and Alipay ways. */
@RunWith(RobolectricTestRunner.class)
public class MerchantPayTest {
    /**
     * Shared with the server, so every read and write of it or of mch and me is made under its
     * lock.
     */
    private State state;
    private State.Merchant mch;
    private State.User me;

    @Before
    public void login() {
        state = TestServer.get().state;
        String id = TestServer.login().getId();
        synchronized (state) {
            // The merchant's balancePayFlag is passed on to the pay screen, which decides whether
            // the balance way is offered.
            mch = state.merchants.stream().filter(m -> m.balancePayFlag > 0).findFirst().get();
            me = state.users.stream().filter(u -> u.id.equals(id)).findFirst().get();
        }
    }

    /** The pay screen as the merchant screen's pay button opens it, with the amount typed in. */
    private MerchantPayActivity_ payScreen(String money) {
        // The Intent carries the same merchant fields the merchant screen passes when its pay
        // button is pressed.
        Intent intent = MerchantPayActivity_.intent(RuntimeEnvironment.getApplication()).merchantName(mch.name)
                .merchantCode(mch.code).merchantLogo(mch.pic).balancePayFlag(mch.balancePayFlag).get();
        MerchantPayActivity_ pay = Robolectric.buildActivity(MerchantPayActivity_.class, intent).setup().get();
        ((EditText) pay.findViewById(R.id.mInputMoneyTextView)).setText(money);
        return pay;
    }

    /** Pays by the checked way; by balance, the pay password screen asks for the password. */
    private void sure(MerchantPayActivity_ pay, String password) {
        pay.findViewById(R.id.mSureToPayButton).performClick();
        // A null password means the checked way needs none, and no password screen is expected.
        if (password == null) return;
        // The password screen is started for a result, so it is taken from the for-result list.
        Intent ask = shadowOf(pay).getNextStartedActivityForResult().intent;
        InputPasswordActivity_ pw = Robolectric.buildActivity(InputPasswordActivity_.class, ask).setup().get();
        ((EditText) pw.findViewById(R.id.mPhoneNumberEditText)).setText(password);
        pw.findViewById(R.id.mRightText).performClick();
        // Hands back whatever result code and Intent the password screen set, so both a correct
        // and a wrong password reach the pay screen.
        shadowOf(pay).receiveResult(ask, shadowOf(pw).getResultCode(), shadowOf(pw).getResultIntent());
    }

    /**
     * Row 0 is the first pay way the list shows; the balance row when the merchant allows balance
     * payments.
     */
    private static View payWay(MerchantPayActivity_ pay, int row) {
        return ((ViewGroup) pay.findViewById(R.id.mListView)).getChildAt(row);
    }

    private static String toastAfter(String before) {
        // Waits for a toast whose text differs from before; null accepts any first toast, and a
        // repeat of the same text would not be noticed.
        TestServer.waitFor(() -> !Objects.equals(before, ShadowToast.getTextOfLatestToast()));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void payByBalanceTakesVouchersFirstOnServer() {
        synchronized (state) {
            // The server and the local User both get 20 in vouchers, since the hint is drawn from
            // the local copy.
            me.consumeBalance = new BigDecimal("20.00");
        }
        User.get().consumeBalance = 20;
        MerchantPayActivity_ pay = payScreen("30");
        TextView hint = payWay(pay, 0).findViewById(R.id.mPayWayHintTextView);
        assertEquals("(余额10.00元,购物券20.00元)", hint.getText().toString());

        pay.findViewById(R.id.mUseRetailVouchersButton).performClick();
        Dialog vouchers = ShadowDialog.getLatestDialog();
        ((EditText) vouchers.findViewById(R.id.mRetailVouchersEditText)).setText("5000");
        vouchers.findViewById(R.id.mBuyButton).performClick();
        assertEquals("1000.00", ((TextView) pay.findViewById(R.id.mUseRetailVouchersSumTextView)).getText().toString());

        // Paying 30 with 20 in vouchers takes the vouchers first and 10 from the balance: 1000.00
        // becomes 990.00 and the vouchers drop to 0.
        sure(pay, TestServer.PASSWORD);
        // The pay screen finishes after success and starts the balance status screen.
        TestServer.waitFor(pay::isFinishing);
        Intent done = shadowOf(pay).getNextStartedActivity();
        assertEquals(MerchantPayBalanceStatusActivity_.class.getName(), done.getComponent().getClassName());
        MerchantPayBalanceStatusActivity_ status = Robolectric.buildActivity(MerchantPayBalanceStatusActivity_.class, done).setup().get();
        assertEquals("￥30", ((TextView) status.findViewById(R.id.mPayMoneyTextView)).getText().toString());
        synchronized (state) {
            assertEquals(new BigDecimal("990.00"), me.aviableBalance);
            assertEquals(0, me.consumeBalance.signum());
        }
    }

    @Test
    public void wrongPayPasswordOrShortBalanceShowsServerMessage() {
        MerchantPayActivity_ pay = payScreen("30");
        // A wrong password is refused by the server, which sends the text the toast shows.
        sure(pay, "654321");
        assertEquals("支付密码错误", toastAfter(null));

        synchronized (state) {
            // With 10.00 left, a 30 payment is refused even though the password is right.
            me.aviableBalance = new BigDecimal("10.00");
        }
        sure(pay, TestServer.PASSWORD);
        // The previous toast is passed so that only the new refusal message counts.
        assertEquals("余额不足", toastAfter("支付密码错误"));
        assertFalse(pay.isFinishing());
        synchronized (state) {
            // A refused payment leaves the balance as it was.
            assertEquals(new BigDecimal("10.00"), me.aviableBalance);
        }
    }

    /**
     * Alipay's way is not run here: without the Alipay app its PayTask goes to Alipay's servers, and Robolectric
     * can't instrument the class to replace it.
     */
    @Test
    public void weChatAnswersNotPaid() {
        // The money input screen's Intent has no balancePayFlag, so the pay screen it opens offers
        // WeChat first.
        Intent intent = MerchantPayMoneyInputActivity_.intent(RuntimeEnvironment.getApplication()).merchantName(mch.name)
                .merchantCode(mch.code).merchantLogo(mch.pic).get();
        MerchantPayMoneyInputActivity_ input = Robolectric.buildActivity(MerchantPayMoneyInputActivity_.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.mInputMoneyEditText)).setText("30");
        input.findViewById(R.id.mSureButton).performClick();
        MerchantPayActivity_ pay = Robolectric.buildActivity(MerchantPayActivity_.class,
                shadowOf(input).getNextStartedActivity()).setup().get();

        sure(pay, null); // the first way offered is WeChat: no WeChat app here
        assertEquals("未能调起微信支付，可能您还没有安装微信!", toastAfter(null));
        synchronized (state) {
            // The failed WeChat call takes no money and creates no merchant payment for the user.
            assertEquals(new BigDecimal("1000.00"), me.aviableBalance);
            assertTrue(state.mchPays.stream().noneMatch(p -> p.uid.equals(me.id)));
        }
    }
}
