/*
 * Runs three withdraw cases against the server State: a full withdraw to a card picked in the card
 * selector, a wrong pay password, and an attempt with no bound card. Robolectric does not pass
 * results between activities, so the test builds each started activity from its intent and feeds
 * the result intent back with receiveResult. Cards are seeded through card, whose last argument
 * marks the card the withdraw screen shows first. The server is checked under the State lock for
 * the new balance and for the card the withdraw went to.
 */
package com.norberex.ly.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.InputPasswordActivity_;
import com.norberex.ly.ui.activities.bankCardMgr.BackCardSelectActivity_;
import com.norberex.ly.ui.activities.finance.WithdrawActivity_;
import com.norberex.ly.ui.activities.finance.WithdrawStatusActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** Withdraw: a chosen card, an amount within the balance, the pay password; the balance falls on the server. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

    @Test
    public void withdrawToChosenCardLowersBalance() {
        User user = TestServer.login();
        State state = TestServer.get().state;
        State.User serverUser;
        String cardId;
        synchronized (state) {
            // Kept so the balance can be read after the withdraw; get fails if there is no server
            // user with this id.
            serverUser = state.users.stream().filter(u -> u.id.equals(user.id)).findFirst().get();
            // The first card is current (state 1), so the screen opens on it; the second is not
            // current and is the one picked below.
            card(state, user, "1", "中国工商银行", "6222021234567890", 1);
            cardId = card(state, user, "4", "招商银行", "6225881234565678", 0);
        }
        WithdrawActivity_ withdraw = Robolectric.buildActivity(WithdrawActivity_.class).setup().get();
        TextView bank = withdraw.findViewById(R.id.mBankNameTextView);
        // The current card's bank name appears once the card list has loaded.
        TestServer.waitFor(() -> "中国工商银行".equals(bank.getText().toString()));

        withdraw.findViewById(R.id.btn_select_bank_card).performClick();
        Intent select = shadowOf(withdraw).getNextStartedActivity();
        BackCardSelectActivity_ picker = Robolectric.buildActivity(BackCardSelectActivity_.class, select).setup().get();
        ListView list = picker.findViewById(R.id.mBankCardBindListView);
        // Row 1 is the second seeded card, so the selector lists cards in the order they were
        // added.
        list.performItemClick(null, 1, 1);
        picker.findViewById(R.id.onSureButtonClick).performClick();
        // The selector's result is fed back under the same intent, and the withdraw screen then
        // shows the picked bank and the last four digits.
        shadowOf(withdraw).receiveResult(select, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("招商银行", bank.getText().toString());
        assertEquals("5678", ((TextView) withdraw.findViewById(R.id.mBankCardNumberEndTextView)).getText().toString());

        EditText money = withdraw.findViewById(R.id.mMoneyWannaSubstituteEditText);
        // The balance here is 1000, as the clamp below and the 800.00 left after 200 show.
        money.setText("5000");
        assertEquals("1000", money.getText().toString()); // more than the balance is cut down to it
        money.setText("200");
        // Submit asks for the pay password in a separate activity.
        withdraw.findViewById(R.id.btn_withdraw_submit).performClick();
        Intent ask = shadowOf(withdraw).getNextStartedActivity();
        InputPasswordActivity_ password = Robolectric.buildActivity(InputPasswordActivity_.class, ask).setup().get();
        ((EditText) password.findViewById(R.id.mPhoneNumberEditText)).setText(TestServer.PASSWORD);
        // The password form returns the typed text as its result, which goes back to the withdraw
        // screen.
        password.findViewById(R.id.mRightText).performClick();
        shadowOf(withdraw).receiveResult(ask, Activity.RESULT_OK, shadowOf(password).getResultIntent());

        // On success the withdraw screen finishes and starts the status screen with the amount.
        TestServer.waitFor(withdraw::isFinishing);
        Intent done = shadowOf(withdraw).getNextStartedActivity();
        WithdrawStatusActivity_ status = Robolectric.buildActivity(WithdrawStatusActivity_.class, done).setup().get();
        assertEquals("￥200", ((TextView) status.findViewById(R.id.mWithdrawMoneyTextView)).getText().toString());
        synchronized (state) {
            // 1000 less 200, kept with two decimals; BigDecimal equals also compares scale, so 800
            // would not match.
            assertEquals(new BigDecimal("800.00"), serverUser.aviableBalance);
            // The withdraw record must point at the card picked in the selector, not the current
            // one.
            assertEquals(cardId, state.withdraws.stream().filter(w -> w.uid.equals(user.id)).findFirst().get().cardId);
        }
    }

    @Test
    public void wrongPayPasswordShowsServerMessage() {
        User user = TestServer.login();
        State state = TestServer.get().state;
        synchronized (state) {
            card(state, user, "1", "中国工商银行", "6222021234567890", 1);
        }
        WithdrawActivity_ withdraw = Robolectric.buildActivity(WithdrawActivity_.class).setup().get();
        TextView bank = withdraw.findViewById(R.id.mBankNameTextView);
        TestServer.waitFor(() -> "中国工商银行".equals(bank.getText().toString()));
        ((EditText) withdraw.findViewById(R.id.mMoneyWannaSubstituteEditText)).setText("100");
        withdraw.findViewById(R.id.btn_withdraw_submit).performClick();
        Intent ask = shadowOf(withdraw).getNextStartedActivity();
        // The password screen is skipped, and a wrong password under the data extra is fed
        // straight back.
        shadowOf(withdraw).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("data", "654321"));
        // The text comes from the server's reply and is shown as a toast.
        TestServer.waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The screen stays open and no withdraw is stored for this user.
        assertFalse(withdraw.isFinishing());
        synchronized (state) {
            assertTrue(state.withdraws.stream().noneMatch(w -> w.uid.equals(user.id)));
        }
    }

    @Test
    public void withoutABoundCardNothingIsWithdrawn() {
        // No card is seeded, so the card lookup finds none.
        TestServer.login();
        WithdrawActivity_ withdraw = Robolectric.buildActivity(WithdrawActivity_.class).setup().get();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog); // the hint to bind a card
        ((EditText) withdraw.findViewById(R.id.mMoneyWannaSubstituteEditText)).setText("100");
        withdraw.findViewById(R.id.btn_withdraw_submit).performClick();
        Intent ask = shadowOf(withdraw).getNextStartedActivity();
        // Even with the right password, the screen stops at its own card check; the toast is read
        // without a wait, so it is shown at once.
        shadowOf(withdraw).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("data", TestServer.PASSWORD));
        assertEquals("没获取到已绑定的银行卡!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Adds a card for the user with a fresh id and returns that id; current goes into state, where
     * 1 marks the card shown first.
     */
    private static String card(State state, User user, String bankId, String bankName, String account, int current) {
        State.BankCard c = new State.BankCard();
        c.id = state.nid();
        c.uid = user.id;
        c.bankId = bankId;
        c.bankName = bankName;
        c.bankAccount = account;
        c.realName = "张三";
        c.state = current;
        state.cards.add(c);
        return c.id;
    }
}
