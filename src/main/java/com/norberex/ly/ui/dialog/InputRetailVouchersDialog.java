/*
 * Bottom-sheet dialog where the user enters how many retail vouchers to spend, limited to the
 * available balance. The balance is read once at construction and rounded to two places. A text
 * watcher clamps every edit into the range 0 to that cap. A hint line shows the balance with part
 * of it colored, and the buy button dismisses the dialog and hands the raw text to the listener.
 */
package com.norberex.ly.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.bean.User;
import com.norberex.ly.utils.CashierInputFilter;

import java.math.BigDecimal;

public class InputRetailVouchersDialog extends Dialog {
    private OnSureClickListener mOnSureClickListener;
    private EditText mRetailVouchersEditText;
    private TextView mRetailVouchersHintButton;
    /**
     * This cap is fixed when the dialog is built, so a balance change after construction is not
     * reflected by this instance.
     */
    private BigDecimal mRetailVouchers;

    public InputRetailVouchersDialog(@NonNull Context context) {
        super(context);
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_use_retail_vouchers);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics();
        lp.width = d.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.DialogAnimationSlideBottom);
        View decorView = dialogWindow.getDecorView();
        decorView.setPadding(0, 0, 0, 0);
        decorView.setBackgroundResource(R.color.transparent);
        // The balance is rounded half up to two decimal places; for example, a balance of 12.3
        // becomes 12.30, the same form toPlainString writes back when clamping.
        mRetailVouchers = new BigDecimal(User.get().aviableBalance).setScale(2, BigDecimal.ROUND_HALF_UP);
        mRetailVouchersEditText = (EditText) findViewById(R.id.mRetailVouchersEditText);
        mRetailVouchersEditText.setFilters(new InputFilter[]{new CashierInputFilter()});
        mRetailVouchersEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while it rewrites the text, because calling setText
                // with it attached would re-enter afterTextChanged without end.
                mRetailVouchersEditText.removeTextChangedListener(this);
                String text = s.toString();
                if (!TextUtils.isEmpty(text)) {
                    BigDecimal money = new BigDecimal(text);
                    // With a cap of 12.30, typing 50 becomes 12.30, typing 5 stays 5, and a
                    // negative value becomes 0.
                    if (money.compareTo(mRetailVouchers) > 0) {
                        text = mRetailVouchers.toPlainString();
                    } else if (money.compareTo(BigDecimal.ZERO) < 0) {
                        text = "0";
                    }
                }
                // The text is written back even when it is unchanged, and the cursor is moved to
                // the end so the caret doesn't jump to the start after the rewrite.
                mRetailVouchersEditText.setText(text);
                mRetailVouchersEditText.setSelection(text.length());
                mRetailVouchersEditText.addTextChangedListener(this);
            }
        });
        mRetailVouchersHintButton = (TextView) findViewById(R.id.mRetailVouchersHintButton);
        findViewById(R.id.mCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only dismisses the dialog; the listener is not called, so the caller gets
                // no result.
                dismiss();
            }
        });
        findViewById(R.id.mBuyButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mOnSureClickListener != null) {
                    // The raw field text is passed on unparsed; it is empty if nothing was
                    // entered.
                    mOnSureClickListener.OnSureClick(mRetailVouchersEditText.getText().toString());
                }
            }
        });
        String hintRetailVouchersCanUse = getContext().getString(R.string.retail_vouchers_can_use, User.get().aviableBalance);
        SpannableString mSpan = new SpannableString(hintRetailVouchersCanUse);
        // The red span runs from the first space in the formatted hint to the end of the string.
        mSpan.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.general_red_text_and_border)),
                hintRetailVouchersCanUse.indexOf(" "), hintRetailVouchersCanUse.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mRetailVouchersHintButton.setText(mSpan);
    }

    @Override
    public void show() {
        super.show();
        // The whole current text is selected on each show, so the first keystroke replaces it.
        if (mRetailVouchersEditText != null)
            mRetailVouchersEditText.setSelection(0, mRetailVouchersEditText.length());
    }

    public void setOnSureClickListener(OnSureClickListener onSureClickListener) {
        mOnSureClickListener = onSureClickListener;
    }

    public interface OnSureClickListener {
        void OnSureClick(String text);
    }
}
