/*
 * Drives the loan screens against the shared test server. A logged-in user given an ID card
 * applies through the purpose form. The test then changes the stored loan's status in the server
 * state, so each list screen (reviewing, approved, refused) shows that one loan. The server's
 * State is also touched by the server's threads, so every read or write of it here is inside
 * synchronized (st). Each next screen is built by open from the intent the last click started, and
 * firstRow waits for the list's asynchronous load.
 */
package com.norberex.ly.loan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.loan.LoanPurposeReplyActivity_;
import com.norberex.ly.ui.activities.loan.LyLoanFailedActivity_;
import com.norberex.ly.ui.activities.loan.LyLoanMainActivity_;
import com.norberex.ly.ui.activities.loan.LyLoanReviewingActivity_;
import com.norberex.ly.ui.activities.loan.LyLoanSuccessfulActivity_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

/** The loan: the application form, then the list (reviewing, approved, refused) the server's state puts it in. */
@RunWith(RobolectricTestRunner.class)
public class LoanTest {

    @BeforeClass
    public static void server() {
        // Called once per class so the shared server is running before the test; the returned
        // server is not kept here.
        TestServer.get();
    }

    @Test
    public void applicationIsReviewedThenShownWhereTheServerStatePutsIt() {
        User user = TestServer.login();
        // The Mine tab opens the loan screens only for a verified user.
        user.idcard = "110101199001011234";
        user.idcardName = "李四";
        // save() stores the edited user so the loan screens see the verified name, which the reply
        // screen's name field is checked against below.
        user.save();
        Activity main = Robolectric.buildActivity(LyLoanMainActivity_.class,
                LyLoanMainActivity_.intent(RuntimeEnvironment.getApplication()).get()).setup().get();

        main.findViewById(R.id.mReplyLoanButton).performClick();
        Activity reply = open(main, LoanPurposeReplyActivity_.class);
        assertEquals("李四", ((TextView) reply.findViewById(R.id.mNameTextView)).getText().toString());
        reply.findViewById(R.id.mLoanTypeButton).performClick();
        // Picks index 1 in the loan type dialog; the server is expected to record this as type 3
        // (checked below), so dialog positions do not equal type codes.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ((EditText) reply.findViewById(R.id.mAddressEditText)).setText("北京市西城区2号");
        reply.findViewById(R.id.mSureButton).performClick();
        // The reply screen is awaited until it finishes, which happens after the submit click and
        // before the toast is checked, so the wait covers the request's reply.
        TestServer.waitFor(reply::isFinishing);
        assertEquals("贷款申请成功，我们将在审核通过后通知你!", ShadowToast.getTextOfLatestToast());
        State st = TestServer.get().state;
        State.Loan loan;
        // The application is read as the first stored loan, so the state must hold no earlier loan
        // when this runs.
        synchronized (st) {
            loan = st.loans.get(0);
            assertEquals("李四", loan.name);
            assertEquals(3, loan.type);
            assertEquals(user.phone, loan.phone);
        }

        main.findViewById(R.id.mReviewButton).performClick();
        // With its status untouched the loan is still under review, so it must be the single row
        // of the reviewing list.
        View row = firstRow(open(main, LyLoanReviewingActivity_.class));
        assertEquals("其他", ((TextView) row.findViewById(R.id.mLoanTypeTextView)).getText().toString());

        synchronized (st) {
            // The loan is changed in place to approved, with 1000.9 to repay and 350.5 consumed;
            // the next screen loads its list after this, so it sees the change.
            loan.status = 1;
            loan.repayAmount = new BigDecimal("1000.9");
            loan.consumeAmount = new BigDecimal("350.5");
        }
        main.findViewById(R.id.mSuccessfulButton).performClick();
        row = firstRow(open(main, LyLoanSuccessfulActivity_.class));
        ProgressBar bar = row.findViewById(R.id.mRepayProgressBar);
        // The bar works in whole units: 1000.9 gives max 1000 and 350.5 gives progress 350, while
        // the text keeps two decimals, as in 350.50 / 1000.90.
        assertEquals(1000, bar.getMax());
        assertEquals(350, bar.getProgress());
        assertEquals("350.50 / 1000.90", ((TextView) row.findViewById(R.id.mRepayProgressTextView)).getText().toString());
        // The complete image is expected to stay GONE for a loan repaid only in part, like this
        // one.
        assertEquals(View.GONE, row.findViewById(R.id.mCompleteImageView).getVisibility());

        synchronized (st) {
            // Status 2 moves the same loan to the refused list, where it shows the same type
            // label.
            loan.status = 2;
        }
        main.findViewById(R.id.mFailedButton).performClick();
        row = firstRow(open(main, LyLoanFailedActivity_.class));
        assertEquals("其他", ((TextView) row.findViewById(R.id.mLoanTypeTextView)).getText().toString());
    }

    /**
     * Takes the intent the last click started, checks it targets the given class, and builds that
     * activity through setup from it, so the screen receives exactly the extras the app sent.
     */
    private static Activity open(Activity from, Class<? extends Activity> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /**
     * Waits until the list has laid out a row, then requires the adapter to hold exactly one item,
     * so an extra loan in the state fails here instead of the test reading the wrong row.
     */
    private static View firstRow(Activity list) {
        ListView view = list.findViewById(R.id.mListView);
        TestServer.waitFor(() -> view.getChildCount() > 0);
        assertEquals(1, view.getAdapter().getCount());
        return view.getChildAt(0);
    }
}
