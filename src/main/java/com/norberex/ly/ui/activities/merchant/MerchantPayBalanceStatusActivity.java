/*
 * Shows the result of a completed balance payment, with the merchant name and amount supplied as
 * extras by MerchantPayActivity. One button simply closes the screen, and the other opens the bill
 * list and closes this screen.
 */
package com.norberex.ly.ui.activities.merchant;

import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.ui.activities.BillActivity_;
import com.dalvanix.framework.context.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_merchant_balance_pay_status)
public class MerchantPayBalanceStatusActivity extends BaseActivity {

    @Extra
    String mchName;
    @Extra
    String mchCode;
    @Extra
    String money;

    @ViewById
    TextView mMerchantNameTextView;
    @ViewById
    TextView mPayMoneyTextView;

    @AfterViews
    public void init() {
        mMerchantNameTextView.setText(mchName);
        // The amount is shown exactly as received, with no rounding; for example, "12.5" displays
        // as "￥12.5".
        mPayMoneyTextView.setText(String.format("￥%s", money));
    }

    @Click(R.id.mHandlerButton)
    public void onHandlerButtonClick() {
        finish();
    }

    @Click(R.id.mViewBillButton)
    public void onViewBillButtonClick() {
        BillActivity_.intent(this).start();
        finish();
    }


}
