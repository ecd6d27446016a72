/*
 * Binds a WithdrawRecord to a row of the withdrawal history. The record's state chooses the status
 * text and a single colour shared by the status text, the amount and the left indicator. The
 * amount and time are then filled in. A row is inflated and auto-sized only when no recycled view
 * is given.
 */
package com.norberex.ly.ui.adapter;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norberex.ly.R;
import com.norberex.ly.bean.WithdrawRecord;
import com.dalvanix.framework.common.BasicAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Locale;

public class DiscoverWithdrawRecordAdapter extends BasicAdapter<WithdrawRecord> {
	@Override
	public View buildView(int position, View convertView, ViewGroup parent, WithdrawRecord data) {
		if (convertView == null) {
			convertView = inflater(parent, R.layout.item_discover_withdraw_record);

			AutoUtils.autoSize(convertView);
		}

		View mColorIndicatorImageView = getViewFromViewHolder(convertView, R.id.mColorIndicatorImageView);

		TextView mRecordDateTextView = (TextView) getViewFromViewHolder(convertView, R.id.mRecordDateTextView);
		TextView mMoneyTextView = (TextView) getViewFromViewHolder(convertView, R.id.mMoneyTextView);

		Resources res = convertView.getResources();

		WithdrawRecord dataItem = data;
		TextView mWithdrawStatueDescTextView = (TextView) getViewFromViewHolder(convertView, R.id.mWithdrawStatueDescTextView);
		// States 0 to 2 all show as in progress in blue, 3 as succeeded in red and 4 as failed in
		// green. Any other value matches no case, so the status text, colours and indicator keep
		// what the recycled row had, or the layout defaults on a new row.
		switch (dataItem.getState()) {
			case 0:
			case 1:
			case 2:
				mWithdrawStatueDescTextView.setText("收益提现中");
				mWithdrawStatueDescTextView.setTextColor(res.getColor(R.color.general_blue_text_2586d5));
				mMoneyTextView.setTextColor(res.getColor(R.color.general_blue_text_2586d5));
				mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_blue);
				break;
			case 3:
				mWithdrawStatueDescTextView.setText("收益提现成功");
				mWithdrawStatueDescTextView.setTextColor(res.getColor(R.color.general_red_text_and_border));
				mMoneyTextView.setTextColor(res.getColor(R.color.general_red_text_and_border));
				mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_red);
				break;
			case 4:
				mWithdrawStatueDescTextView.setText("收益提现失败");
				mWithdrawStatueDescTextView.setTextColor(res.getColor(R.color.general_green_text_45de8e));
				mMoneyTextView.setTextColor(res.getColor(R.color.general_green_text_45de8e));
				mColorIndicatorImageView.setBackgroundResource(R.mipmap.pic_state_green);
				break;
		}

		// The amount gets two decimals after the yuan sign, so 12.5 shows as "￥12.50"; the default
		// locale decides the decimal separator.
		mMoneyTextView.setText(String.format(Locale.getDefault(), "￥%.2f", dataItem.getWithdrawAmout()));
		// The time is shown as the stored string, the same way for every state.
		mRecordDateTextView.setText(dataItem.getSuccessTime());

		return convertView;
	}
}
