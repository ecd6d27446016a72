/*
 * One list adapter for three kinds of bill rows, chosen once by the type passed to the
 * constructor: 0 shows ExpenseRecord items, 1 shows WithdrawRecord items, and any other value
 * shows Earnings items. buildView inflates the layout for that kind and hands the row to the
 * matching update method. That method casts the item to its class and fills in the date, amount
 * and state views. Because every position resolves to the same kind, all items must be of the
 * class that type expects, or the cast throws.
 */
package com.norberex.ly.ui.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.api.Earnings;
import com.norberex.ly.bean.ExpenseRecord;
import com.norberex.ly.bean.WithdrawRecord;
import com.dalvanix.framework.common.BasicAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Locale;

public class BillAdapter extends BasicAdapter<Object> {

    /**
     * Set once in the constructor; it chooses both the row layout and how each item is read.
     */
    private int type;

    public BillAdapter(int type) {
        this.type = type;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The result depends on type alone, never on position, and any value other than 0 or 1
        // maps to 2; for example, type 5 shows earnings rows.
        if (type == 0) {
            return 0;
        } else if (type == 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Object data) {
        // A recycled view is reused without re-inflating; it already holds this instance's single
        // layout kind.
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                convertView = inflater(parent, R.layout.item_expense_record);
            } else if (getItemViewType(position) == 1) {
                convertView = inflater(parent, R.layout.item_withdraw_record);
            } else {
                convertView = inflater(parent, R.layout.item_earnings_record);
            }
            AutoUtils.autoSize(convertView);
        }

        if (getItemViewType(position) == 0) {
            updateExpenseView(position, convertView, data);
        } else if (getItemViewType(position) == 1) {
            updateWithdrawView(position, convertView, data);
        } else {
            updateEarningsView(position, convertView, data);
        }

        return convertView;
    }

    private void updateExpenseView(int position, View convertView, Object data) {
        View mColorIndicatorImageView = getViewFromViewHolder(convertView, R.id.mColorIndicatorImageView);
        TextView mRecordDateTextView = (TextView) getViewFromViewHolder(convertView, R.id.mRecordDateTextView);
        TextView mMoneyTextView = (TextView) getViewFromViewHolder(convertView, R.id.mMoneyTextView);
        Resources res = convertView.getResources();
        ExpenseRecord dataItem = (ExpenseRecord) data;

        ImageView mPayTypeImageView = (ImageView) getViewFromViewHolder(convertView, R.id.mPayTypeImageView);
        // Channel 1 gets the cash icon. Channel 3 gets the wechat icon when pay type is 1 and the
        // balance icon otherwise. Any other channel leaves the image unchanged, so a recycled row
        // keeps its previous icon.
        if (dataItem.getChannel() == 1) {
            mPayTypeImageView.setImageResource(R.mipmap.icon_cash_payment_nor);
        } else if (dataItem.getChannel() == 3) {
            if (dataItem.getPayType() == 1) {
                mPayTypeImageView.setImageResource(R.mipmap.icon_wechat_payment_nor);
            } else {
                mPayTypeImageView.setImageResource(R.mipmap.icon_balance_payment_nor);
            }
        }

        TextView mMerchantNameTextView = (TextView) getViewFromViewHolder(convertView, R.id.mMerchantNameTextView);
        mMerchantNameTextView.setText(dataItem.getMchName());

        TextView mMoneyHintTextView = (TextView) getViewFromViewHolder(convertView, R.id.mMoneyHintTextView);
        // The coupon hint stays empty for channel 1 or a zero coupon part; otherwise a coupon part
        // of 3.5 reads (含购物券3.50).
        if (dataItem.getChannel() == 1) {
            mMoneyHintTextView.setText("");
        } else if (dataItem.getConsumeAmount() == 0) {
            mMoneyHintTextView.setText("");
        } else {
            mMoneyHintTextView.setText(String.format("(含购物券%.2f)", dataItem.getConsumeAmount()));
        }

        TextView mPayStateDescTextView = (TextView) getViewFromViewHolder(convertView, R.id.mPayStateDescTextView);

        // State 3 is shown as frozen, with the indicator, state text, amount and hint in blue.
        // Every other state is shown as paid successfully, all in red.
        if (dataItem.getState() == 3) {
            mPayStateDescTextView.setText("冻结中");
            mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_blue);
            mPayStateDescTextView.setTextColor(res.getColor(R.color.general_blue_text_2586d5));
            mMoneyTextView.setTextColor(res.getColor(R.color.general_blue_text_2586d5));
            mMoneyHintTextView.setTextColor(res.getColor(R.color.general_blue_text_2586d5));
        } else {
            mPayStateDescTextView.setText("支付成功");
            mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_red);
            mPayStateDescTextView.setTextColor(res.getColor(R.color.general_red_text_and_border));
            mMoneyTextView.setTextColor(res.getColor(R.color.general_red_text_and_border));
            mMoneyHintTextView.setTextColor(res.getColor(R.color.general_red_text_and_border));
        }

        // Two decimals in the device locale, so a total of 12.5 shows as ￥12.50, with the decimal
        // separator following the locale.
        mMoneyTextView.setText(String.format(Locale.getDefault(), "￥%.2f", dataItem.getTotalAmount()));
        mRecordDateTextView.setText(dataItem.getTranTime());
    }

    private void updateWithdrawView(int position, View convertView, Object data) {
        View mColorIndicatorImageView = getViewFromViewHolder(convertView, R.id.mColorIndicatorImageView);
        TextView mRecordDateTextView = (TextView) getViewFromViewHolder(convertView, R.id.mRecordDateTextView);
        TextView mMoneyTextView = (TextView) getViewFromViewHolder(convertView, R.id.mMoneyTextView);
        Resources res = convertView.getResources();

        WithdrawRecord dataItem = (WithdrawRecord) data;
        TextView mWithdrawStatueDescTextView = (TextView) getViewFromViewHolder(convertView, R.id.mWithdrawStatueDescTextView);
        // States 0 to 2 show as in progress in blue, 3 as success in red and 4 as failure in
        // green. Any other state sets no text, colours or indicator, so a recycled row keeps what
        // it last showed.
        switch (dataItem.getState()) {
            case 0:
            case 1:
            case 2:
                mWithdrawStatueDescTextView.setText("抵换中");
                mWithdrawStatueDescTextView.setTextColor(res.getColor(R.color.general_blue_text_2586d5));
                mMoneyTextView.setTextColor(res.getColor(R.color.general_blue_text_2586d5));
                mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_blue);
                break;
            case 3:
                mWithdrawStatueDescTextView.setText("抵换成功");
                mWithdrawStatueDescTextView.setTextColor(res.getColor(R.color.general_red_text_and_border));
                mMoneyTextView.setTextColor(res.getColor(R.color.general_red_text_and_border));
                mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_red);
                break;
            case 4:
                mWithdrawStatueDescTextView.setText("抵换失败");
                mWithdrawStatueDescTextView.setTextColor(res.getColor(R.color.general_green_text_45de8e));
                mMoneyTextView.setTextColor(res.getColor(R.color.general_green_text_45de8e));
                mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_green);
                break;
        }

        // The amount uses the same two-decimal locale format as expenses; the date shown is the
        // record's success time.
        mMoneyTextView.setText(String.format(Locale.getDefault(), "￥%.2f", dataItem.getWithdrawAmout()));
        mRecordDateTextView.setText(dataItem.getSuccessTime());
    }

    private void updateEarningsView(int position, View convertView, Object data) {
        Earnings dataItem = (Earnings) data;

        TextView mRecordDateTextView = (TextView) getViewFromViewHolder(convertView, R.id.mRecordDateTextView);
        TextView mMoneyEarningsTextView = (TextView) getViewFromViewHolder(convertView, R.id.mMoneyEarningsTextView);
        TextView mCouponEarningsTextView = (TextView) getViewFromViewHolder(convertView, R.id.mCouponEarningsTextView);

        mRecordDateTextView.setText(dataItem.getTranTime());
        // Both earnings values are inserted with %s, so they print in their plain string form with
        // no fixed decimal places, unlike the two-place amounts in the other row kinds.
        mMoneyEarningsTextView.setText(String.format("+￥%s", dataItem.getAmount()));
        mCouponEarningsTextView.setText(String.format("+购物券%s", dataItem.getConsumeBalance()));
    }

}
