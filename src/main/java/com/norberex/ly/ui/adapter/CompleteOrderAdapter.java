/*
 * Binds an Order to a row of the completed-orders list, filling the status label and stripe,
 * merchant name, product image, product name, spec and quantity. A row is inflated and auto-sized
 * only when no recycled view is supplied. Every field is then rewritten on each call, so a
 * recycled row carries nothing over from the order it showed before.
 */
package com.norberex.ly.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.bean.Order;
import com.dalvanix.framework.common.BasicAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.Locale;

public class CompleteOrderAdapter extends BasicAdapter<Order> {


	@Override
	public View buildView(int position, View convertView, ViewGroup parent, Order data) {
		// Only a fresh view is inflated and scaled; a recycled convertView is reused as it is.
		if (convertView == null) {
			convertView = inflater(parent, R.layout.item_order_complete);
			AutoUtils.autoSize(convertView);
		}

		View mLeftStateDivider = getViewFromViewHolder(convertView, R.id.mLeftStateDivider);
		TextView mOrderStateTextView = (TextView) getViewFromViewHolder(convertView, R.id.mOrderStateTextView);
		// State 5 gets the refunded text with a green label and stripe, and any other state,
		// including unexpected values, is shown as completed in red. Both branches set the text
		// and both backgrounds, so a recycled row never keeps the other colour.
		if (data.getState() == 5) {
			mOrderStateTextView.setText("已退款");
			mOrderStateTextView.setBackgroundResource(R.mipmap.bg_status_label_green);
			mLeftStateDivider.setBackgroundResource(R.mipmap.pic_state_green);
		} else {
			mOrderStateTextView.setText("已完成");
			mOrderStateTextView.setBackgroundResource(R.mipmap.bg_status_label_red);
			mLeftStateDivider.setBackgroundResource(R.mipmap.pic_state_red);
		}
		TextView mMerchantNameTextView = (TextView) getViewFromViewHolder(convertView, R.id.mMerchantNameTextView);
		mMerchantNameTextView.setText(data.getMchName());

		ImageView mCommodityLogoImageView = (ImageView) getViewFromViewHolder(convertView, R.id.mCommodityLogoImageView);
		// The placeholder shows until Glide finishes loading the product image.
		Glide.with(parent.getContext()).load(data.getGoodsImage()).placeholder(R.drawable.ic_placehoder).into(mCommodityLogoImageView);

		TextView mCommodityNameTextView = (TextView) getViewFromViewHolder(convertView, R.id.mCommodityNameTextView);
		mCommodityNameTextView.setText(data.getGoodsName());

		TextView mCommoditySpecTextView = (TextView) getViewFromViewHolder(convertView, R.id.mCommoditySpecTextView);
		mCommoditySpecTextView.setText(data.getGoodsSpecDesc());

		TextView mCommodityBuyNumberTextView = (TextView) getViewFromViewHolder(convertView, R.id.mCommodityBuyNumberTextView);
		// The quantity is prefixed with an asterisk, so 3 shows as "*3".
		mCommodityBuyNumberTextView.setText(String.format(Locale.getDefault(), "*%d", data.getQuantity()));

		return convertView;
	}
}
