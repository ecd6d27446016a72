/*
 * Drives one bank card through its whole life against the in-process TestServer. It logs in, tries
 * to add a card with a too-short number and sees it refused, adds a valid one, changes its number,
 * and deletes it through a confirm dialog. Each step runs the real activities under Robolectric.
 * It checks both what the screens show and the cards kept in the server State, which are read
 * through cards under the State lock. The manager activity lives across the whole test, and after
 * each form closes a pause and resume is followed by a wait for the new number.
 */
package com.norberex.ly.finance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.bankCardMgr.AddOrModifyBankCardActivity_;
import com.norberex.ly.ui.activities.bankCardMgr.BankCardMgrActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

/** Bank cards: add (a bad number refused), list, modify and delete, from the card manager screen. */
@RunWith(RobolectricTestRunner.class)
public class BankCardTest {

    @Test
    public void bankCardIsAddedModifiedAndDeleted() {
        User user = TestServer.login();
        user.idcardName = "张三"; // a verified user: the card owner is the ID card's name
        // Saved before any card screen is built, so the change is in place when those screens
        // start.
        user.save();
        ActivityController<BankCardMgrActivity_> mgr = Robolectric.buildActivity(BankCardMgrActivity_.class).setup();
        // The manager shows a dialog while it loads, so getLatestDialog must not be null here;
        // waiting for the dialog to close keeps the click below from landing before the card list
        // arrives.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        mgr.get().findViewById(R.id.mAddBankCardButton).performClick();

        // The add button only records a started intent in Robolectric, so form builds the form
        // activity from that intent by hand.
        AddOrModifyBankCardActivity_ add = form(shadowOf(mgr.get()).getNextStartedActivity());
        ((EditText) add.findViewById(R.id.mBankCardNumberEditText)).setText("622202123");
        add.findViewById(R.id.mRightText).performClick();
        // A nine-digit number is refused with a toast on save, because the form wants 16 to 19
        // digits.
        assertEquals("请输入16-19银行卡号", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.mBankCardNumberEditText)).setText("6222021234567890");
        // Each picker button opens a list dialog that pick answers by index; the picks 1, 0, 1, 0
        // lead to the bank and branch names asserted below.
        add.findViewById(R.id.onBankTheCardBelongsToButtonClick).performClick();
        pick(1);
        add.findViewById(R.id.onAccountOpenAddressButtonClick).performClick();
        pick(0);
        add.findViewById(R.id.onAccountOpenBranchButtonClick).performClick();
        pick(1);
        add.findViewById(R.id.onBankOfDepositButtonClick).performClick();
        pick(0);
        add.findViewById(R.id.mRightText).performClick();
        // The form finishes once the card is accepted, and the card is then read straight from the
        // server State.
        TestServer.waitFor(add::isFinishing);
        // get(0) relies on the fresh login leaving this user with no other card.
        State.BankCard card = cards(user).get(0);
        assertEquals("中国建设银行", card.bankName);
        assertEquals("中国建设银行北京城区支行营业室", card.bankPointBranch);

        mgr.pause().resume();
        TestServer.waitFor(() -> "6222021234567890".equals(shown(mgr)));
        ViewGroup pager = mgr.get().findViewById(R.id.mDiscreteScrollView);
        // The card pager must hold exactly the one card before its bank name is read from child 0.
        TestServer.waitFor(() -> pager.getChildCount() == 1);
        assertEquals("中国建设银行", ((TextView) pager.getChildAt(0).findViewById(R.id.mBankCardOwnToBankTextView)).getText().toString());
        // Edit opens the same form for the current card, and only the number changes, to 19
        // digits, the top of the accepted range.
        mgr.get().findViewById(R.id.mEditButton).performClick();
        AddOrModifyBankCardActivity_ modify = form(shadowOf(mgr.get()).getNextStartedActivity());
        ((EditText) modify.findViewById(R.id.mBankCardNumberEditText)).setText("6222021234567890999");
        modify.findViewById(R.id.mRightText).performClick();
        TestServer.waitFor(modify::isFinishing);
        assertEquals("6222021234567890999", cards(user).get(0).bankAccount);

        mgr.pause().resume();
        TestServer.waitFor(() -> "6222021234567890999".equals(shown(mgr)));
        // Delete asks first; idling the main looper lets the dialog show so its positive button
        // can be pressed.
        mgr.get().findViewById(R.id.mDeleteButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is done when the server list is empty and the manager shows its add button
        // again.
        TestServer.waitFor(() -> cards(user).isEmpty() && mgr.get().findViewById(R.id.mAddBankCardButton) != null);
        // The activity is torn down before the locally stored user flag is checked.
        mgr.pause().stop().destroy();
        assertEquals(0, User.get().bindingFlag); // no card is left bound
    }

    /**
     * Builds the form from the intent the manager started, runs it up to resumed, then waits for
     * its startup dialog to close, as the manager's own start does.
     */
    private static AddOrModifyBankCardActivity_ form(Intent intent) {
        AddOrModifyBankCardActivity_ form = Robolectric.buildActivity(AddOrModifyBankCardActivity_.class, intent).setup().get();
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return form;
    }

    /** Picks an item of the list dialog that the last click opened (after its lookup, if any). */
    private static void pick(int which) {
        // Another dialog may come first, so this waits until the latest dialog is a showing
        // AlertDialog, the list.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getListView().performItemClick(null, which, which);
        // Idling lets the dialog dismiss after the click, and the assertion checks that the pick
        // closed it.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }

    /**
     * Returns null while the manager's layout has no card number view.
     */
    private static String shown(ActivityController<BankCardMgrActivity_> mgr) {
        TextView number = mgr.get().findViewById(R.id.mBankCardIdContentTextView);
        return number == null ? null : number.getText().toString();
    }

    /**
     * Filters the server's cards to this user's under the State lock; collect builds a new list,
     * so callers can read it after the lock is released.
     */
    static List<State.BankCard> cards(User user) {
        State state = TestServer.get().state;
        synchronized (state) {
            return state.cards.stream().filter(c -> c.uid.equals(user.id)).collect(Collectors.toList());
        }
    }
}
