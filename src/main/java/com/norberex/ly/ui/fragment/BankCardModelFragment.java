/*
 * Shows one bank card as a styled card. After the views are injected, init sizes the root for the
 * screen and applies the background passed as a fragment argument. It then fills the number, owner
 * and bank fields from the BankCard argument and masks the middle of the number. setBankCard swaps
 * the card and runs the same init, so it needs the views to exist already.
 */
package com.norberex.ly.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.bean.BankCard;
import com.dalvanix.framework.context.BasicSupportFragment;
import com.zhy.autolayout.utils.AutoUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.item_bank_card_model)
public class BankCardModelFragment extends BasicSupportFragment {
    @FragmentArg
    BankCard data;
    @FragmentArg
    int backgroundRes;
    @ViewById
    View root;
    @ViewById
    ImageView mUnionPayLogoImageView;
    @ViewById
    TextView mBankCardIdTextView;
    @ViewById
    TextView mBankCardOwnerNameTextView;
    @ViewById
    TextView mBankCardOwnToBankTextView;

    @AfterViews
    public void init() {
        AutoUtils.autoSize(root);
        root.setBackgroundResource(backgroundRes);
        StringBuilder sbBankCardNumber;
        // data and its bank account must be non-null here. A three-character number gets a leading
        // space, so "123" becomes " 123", while one or two characters pass through unchanged.
        String bankAccount = data.getBankAccount();
        sbBankCardNumber = new StringBuilder();
        // Keeps the first four and last three characters and stars the rest. A space goes before
        // every starred index divisible by four and before the last three. For
        // "1234567890123456789" (19 characters), indices 4–15 are starred with breaks at 4, 8 and
        // 12, then a space and indices 16–18, giving "1234 **** **** **** 789".
        for (int i = 0, length = bankAccount.length(); i < length; i++) {
            if (i >= 4 && i < length - 3) {
                if (i % 4 == 0) {
                    sbBankCardNumber.append(" ");
                }
                sbBankCardNumber.append("*");
            } else if (i == length - 3) {
                sbBankCardNumber.append(" ");
                sbBankCardNumber.append(bankAccount.charAt(i));
            } else {
                sbBankCardNumber.append(bankAccount.charAt(i));
            }
        }
        mBankCardIdTextView.setText(sbBankCardNumber.toString());
        mBankCardOwnerNameTextView.setText(data.getRealName());
        mBankCardOwnToBankTextView.setText(data.getBankName());
    }

    public void setBankCard(BankCard bankCard) {
        this.data = bankCard;
        init();
    }
}
