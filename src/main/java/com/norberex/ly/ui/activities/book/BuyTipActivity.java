/*
 * Tells the user the balance is too low for a paid item, optionally showing a message supplied by
 * the caller, and its button opens the recharge screen.
 */
package com.norberex.ly.ui.activities.book;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.norberex.ly.R;
import com.dalvanix.framework.context.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 付费 无余额提示页面
 */

@EActivity(R.layout.a_buy_tip)
public class BuyTipActivity extends BaseActivity {

    @ViewById
    Button mBuyButton;

    @ViewById
    TextView mNotBalanceText;

    @Extra
    String balanceTip;

    @AfterViews
    public void init() {
        // When the balanceTip extra is null or empty, the layout's default text stays.
        if (!TextUtils.isEmpty(balanceTip)) {
            mNotBalanceText.setText(balanceTip);
        }
    }

    @Click(R.id.mBuyButton)
    public void buyButtonListener() {
        RechargeActivity_.intent(this).start();
    }
}
