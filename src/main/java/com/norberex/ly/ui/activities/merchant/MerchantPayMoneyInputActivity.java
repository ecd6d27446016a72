/*
 * Collects the amount a user will pay a merchant before the payment screen opens. The merchant
 * name, code and logo extras pass through unchanged. onSureClick validates the trimmed amount and
 * forwards it with them to MerchantPayActivity_, then finishes, so back navigation from the
 * payment screen skips this one.
 */
package com.norberex.ly.ui.activities.merchant;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.trinea.android.common.util.ToastUtils;

import com.norberex.ly.R;
import com.norberex.ly.utils.CashierInputFilter;
import com.dalvanix.framework.context.BaseActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_merchant_pay_money_input)
public class MerchantPayMoneyInputActivity extends BaseActivity {

    @Extra
    String merchantName, merchantCode, merchantLogo;

    @ViewById
    EditText mInputMoneyEditText;

    @AfterViews
    public void init() {
        mInputMoneyEditText.setFilters(new InputFilter[]{new CashierInputFilter()});
        mInputMoneyEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action runs the same validation and navigation as the
                // confirm button. Returning false leaves the editor's default Done handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onSureClick();
                }
                return false;
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Both back paths, the system back key and the toolbar back button, use the same fade
        // transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Click(R.id.mSureButton)
    public void onSureClick() {
        String money = mInputMoneyEditText.getText().toString().trim();
        // Trimming happens first, so input of only spaces counts as empty; an amount such as "0.0"
        // parses to zero and is also refused.
        if (TextUtils.isEmpty(money) || Double.parseDouble(money) == 0) {
            ToastUtils.show(getApplicationContext(), "请输入一个大于0的金额");
            return;
        }
        MerchantPayActivity_.intent(this).merchantName(merchantName).merchantCode(merchantCode).merchantLogo(merchantLogo)
                .money(money).start();
        finish();
    }
}
