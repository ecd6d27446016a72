/*
 * List adapter for choosing one bank card. Each row shows the bank logo loaded with Glide, the
 * bank name with the last four characters of the account, and a selector mark only on the row
 * whose position equals selectedIndex. setSelectedIndex redraws all rows so the mark moves, and -1
 * matches no row.
 */
package com.norberex.ly.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.bean.BankCard;
import com.dalvanix.framework.common.BasicAdapter;
import com.zhy.autolayout.utils.AutoUtils;

public class BankCardSelectAdapter extends BasicAdapter<BankCard> {

    private int selectedIndex = -1;

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public Object getSelectedItem() {
        return getItem(selectedIndex);
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, BankCard data) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_bank_card_selector);
            AutoUtils.autoSize(convertView);
        }

        ImageView mBankLogoImageView = (ImageView) getViewFromViewHolder(convertView, R.id.mBankLogoImageView);
        String logo = data.getBankImg();
        // The icon_yinlian image shows while the logo loads and stays if loading fails.
        Glide.with(parent.getContext()).load(logo).placeholder(R.mipmap.icon_yinlian).error(R.mipmap.icon_yinlian).into(mBankLogoImageView);

        // 农业银行(9562)
        TextView mBankCardDescTextView = (TextView) getViewFromViewHolder(convertView, R.id.mBankCardDescTextView);
        String bankName = data.getBankName();
        String bankId = data.getBankAccount();
        // Uses only the last four characters of the account, so an account ending in 9562 gives
        // "name (9562)". An account shorter than four characters makes substring throw.
        mBankCardDescTextView.setText(String.format("%s (%s)", bankName, bankId.substring(bankId.length() - 4, bankId.length())));

        ImageView mSelectorImageView = (ImageView) getViewFromViewHolder(convertView, R.id.mSelectorImageView);
        if (position == selectedIndex) {
            mSelectorImageView.setVisibility(View.VISIBLE);
        } else {
            mSelectorImageView.setVisibility(View.GONE);
        }

        return convertView;
    }

}
