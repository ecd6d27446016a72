/*
 * Tests buying from a commodity's detail screen. openBuyDialog clicks add-to-cart and waits for
 * the spec dialog; pick checks a spec radio button found by its label and waits for the loading
 * dialog to close. The tests then check the price, the quantity limits, the refusal for an
 * out-of-stock spec, and the cart through checkout and delete. Each test logs in first and takes
 * its detail screen from MallTest.detail. The cart test also reads the per-user LiteOrm database
 * to confirm what the cart stored.
 */
package com.norberex.ly.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.litesuits.orm.LiteOrm;
import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.ShoppingCar;
import com.norberex.ly.bean.User;
import com.norberex.ly.ui.activities.store.CommodityDetailActivity;
import com.norberex.ly.ui.activities.store.ConfirmOrderActivity;
import com.norberex.ly.ui.activities.store.ShoppingCarActivity;
import com.norberex.ly.ui.dialog.MallBuyDialog;
import com.norberex.ly.ui.widget.MallNumberView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Commodity detail with the spec and quantity choice, and the shopping cart up to checkout. */
@RunWith(RobolectricTestRunner.class)
public class MallBuyTest {

    @BeforeClass
    public static void server() {
        // Starts the shared server before any test; the returned value is not used.
        TestServer.get();
    }

    @Test
    public void specChoiceSetsPriceAndQuantityStaysWithinStock() {
        TestServer.login();
        MallBuyDialog dialog = openBuyDialog(MallTest.detail("6"));
        pick(dialog, "1.8米");
        assertEquals("现金 ￥204.00 + 贝壳币 40.00", ((TextView) dialog.findViewById(R.id.mCommodityPriceTextView)).getText().toString());
        MallNumberView number = dialog.findViewById(R.id.mNumberView);
        // Twelve presses, yet the number ends at 10, so the increase button stops at this spec's
        // limit instead of passing it.
        for (int i = 0; i < 12; i++) {
            number.findViewById(R.id.mIncreaseImageButton).performClick();
        }
        assertEquals(10, number.getNumber());

        View increase = number.findViewById(R.id.mIncreaseImageButton), decrease = number.findViewById(R.id.mDecreaseImageButton);
        // Dropping to 9 first gives the long press room to climb back to the limit.
        decrease.performClick();
        increase.performLongClick(); // held: the click repeats until the stock disables the button
        // Advancing the main looper by a second lets the repeating click run until the limit
        // disables the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An ACTION_UP on the button stands for the finger lifting, which ends the repeat.
        increase.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)); // released
        decrease.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one more decrease and another second of looper time the number is 9, showing the
        // repeat stopped at 10 and did not resume after release.
        assertEquals(9, number.getNumber());
    }

    @Test
    public void specOutOfStockCannotBeBought() {
        TestServer.login();
        MallBuyDialog dialog = openBuyDialog(MallTest.detail("1"));
        pick(dialog, "盐焗");
        dialog.findViewById(R.id.mSureButton).performClick();
        assertEquals("该商品暂时无货，不能购买!", ShadowToast.getTextOfLatestToast());
        // The dialog stays open after the refusal, so another spec can still be picked.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void cartTakesGoodsFromDetailAndHandsSelectionToCheckout() {
        User user = TestServer.login();
        CommodityDetailActivity detail = MallTest.detail("1");
        MallBuyDialog dialog = openBuyDialog(detail);
        pick(dialog, "原味");
        // One press makes the dialog quantity 2; the cart's own increase later makes it 3.
        dialog.findViewById(R.id.mIncreaseImageButton).performClick();
        dialog.findViewById(R.id.mSureButton).performClick();
        assertEquals("加入购物车成功!", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.mShoppingCarImageView).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        ShoppingCarActivity car = Robolectric.buildActivity(ShoppingCarActivity.class, intent).setup().get();
        ListView list = car.findViewById(R.id.mListView);
        // The cart list loads asynchronously; exactly one row is expected for the single spec
        // added.
        TestServer.waitFor(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals("原味 / 邮费:8.00", text(row, R.id.mCommoditySpecTextView));

        ((CheckBox) row.findViewById(R.id.mCheckBox)).setChecked(true);
        // Checking the only row also checks select-all. The total implies 69.00 a unit with the
        // 8.00 postage counted once: 2 × 69 + 8 = 146, and one more unit gives 3 × 69 + 8 = 215.
        assertEquals("合计：146.00元", text(car, R.id.mTotalPriceTextView));
        assertTrue(((CheckBox) car.findViewById(R.id.mCheckAllCheckBox)).isChecked());
        row.findViewById(R.id.mIncreaseImageButton).performClick();
        // Idling lets the cart apply the new quantity before the total and the stored row are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("合计：215.00元", text(car, R.id.mTotalPriceTextView));
        // The cart lives in a database named after the user id, so this opens the same store the
        // cart screen wrote to.
        LiteOrm db = LiteOrm.newCascadeInstance(RuntimeEnvironment.getApplication(), "ShoppingCar_" + user.getId());
        ShoppingCar stored = db.query(ShoppingCar.class).get(0);
        assertEquals(3, stored.getBuyNumber());

        car.findViewById(R.id.mSettleTextView).performClick();
        Intent checkout = shadowOf(car).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), checkout.getComponent().getClassName());
        // Checkout gets the selected rows as a JSON array whose values are all strings: the stored
        // row id, goods id, price id and quantity. The comparison is exact, so key order and
        // quoting must match.
        assertEquals("[{\"id\":\"" + stored.getId() + "\",\"goodsId\":\"1\",\"priceId\":\"1\",\"quantity\":\"3\"}]",
                checkout.getStringExtra("orderInfo"));

        list.getChildAt(0).findViewById(R.id.mDeleteButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, car.findViewById(R.id.mEmptyShoppingCarView).getVisibility());
        // Deleting the last row shows the empty view and leaves no stored rows; the database
        // handle is closed after.
        assertTrue(db.query(ShoppingCar.class).isEmpty());
        db.close();
    }

    /** Clicks add-to-cart on the detail and waits for the spec dialog the reply opens. */
    private static MallBuyDialog openBuyDialog(CommodityDetailActivity detail) {
        // The spec dialog appears only after the server replies, so the latest dialog is polled
        // until it is a MallBuyDialog.
        detail.findViewById(R.id.mAddToShoppingCarTextView).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MallBuyDialog);
        return (MallBuyDialog) ShadowDialog.getLatestDialog();
    }

    /** Checks the spec option and waits for its price. */
    private static void pick(Dialog dialog, String spec) {
        // The option is found by its label anywhere under the dialog's decor view, so how the
        // radio buttons are nested does not matter.
        RadioButton option = find(dialog.getWindow().getDecorView(), spec);
        option.setChecked(true);
        // The latest dialog right after setChecked is taken as the loading one shown while the
        // price is fetched; the wait ends when it hides.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !loading.isShowing());
    }

    private static RadioButton find(View view, String text) {
        // Depth-first search: returns the first RadioButton whose text equals the label, trying
        // each child in order, or null when nothing matches.
        if (view instanceof RadioButton && ((RadioButton) view).getText().toString().equals(text)) {
            return (RadioButton) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RadioButton found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Activity is not a View, hence a second overload; both return the TextView's text as a
     * String.
     */
    private static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
