/*
 * Fills a list row for each RecommendEarnings record with its phone, transaction time and amount,
 * reusing a recycled row when one is passed in.
 */
package com.norberex.ly.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.bean.RecommendEarnings;
import com.dalvanix.framework.common.BasicAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Locale;

public class RecommendEarningsAdapter extends BasicAdapter<RecommendEarnings>{

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, RecommendEarnings data) {

        // Inflation and AutoUtils.autoSize run only for a fresh row; a recycled row is already
        // sized and only gets new texts.
        if(convertView == null){
            convertView = inflater(parent, R.layout.item_recommend_earnings);

            AutoUtils.autoSize(convertView);
        }

        TextView mRecommendPhoneTextView = getViewFromViewHolder(convertView, R.id.mRecommendPhoneTextView);
        mRecommendPhoneTextView.setText(data.getPhone());

        TextView mRecommendDateTextView = getViewFromViewHolder(convertView, R.id.mRecommendDateTextView);
        mRecommendDateTextView.setText(data.getTranTime());

        TextView mRecommendEarningsMoneyTextView = getViewFromViewHolder(convertView, R.id.mRecommendEarningsMoneyTextView);
        // Shows the amount with two decimals after a currency sign, so 12.5 becomes "￥ 12.50",
        // with the decimal mark taken from the default locale.
        mRecommendEarningsMoneyTextView.setText(String.format(Locale.getDefault(),"￥ %.2f", data.getTranAmount()));

        return convertView;
    }
}
