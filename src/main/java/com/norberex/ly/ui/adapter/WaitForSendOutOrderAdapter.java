/*
 * Fills each order row with the merchant name, goods image, name, spec and quantity. The handler
 * view becomes a hint for state 4 or a remind action for any other state. The remind action
 * carries the Order as its tag and calls the shared listener set through setOnRemindClickListener.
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

public class WaitForSendOutOrderAdapter extends BasicAdapter<Order>{

    private View.OnClickListener mOnRemindClickListener;

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Order data) {

        if(convertView == null){
            convertView = inflater(parent, R.layout.item_order_wait_for_send_out);

            AutoUtils.autoSize(convertView);
        }

        TextView mMerchantNameTextView = getViewFromViewHolder(convertView, R.id.mMerchantNameTextView);
        mMerchantNameTextView.setText(data.getMchName());

        ImageView mCommodityLogoImageView = getViewFromViewHolder(convertView, R.id.mCommodityLogoImageView);

        Glide.with(parent.getContext())
                .load(data.getGoodsImage())
                .placeholder(R.drawable.ic_placehoder)
                .into(mCommodityLogoImageView);

        TextView mCommodityNameTextView = getViewFromViewHolder(convertView, R.id.mCommodityNameTextView);
        mCommodityNameTextView.setText(data.getGoodsName());

        TextView mCommoditySpecTextView = getViewFromViewHolder(convertView, R.id.mCommoditySpecTextView);
        mCommoditySpecTextView.setText(data.getGoodsSpecDesc());

        TextView mCommodityBuyNumberTextView = getViewFromViewHolder(convertView, R.id.mCommodityBuyNumberTextView);
        mCommodityBuyNumberTextView.setText(String.format(Locale.getDefault(),"*%d",data.getQuantity()));

        TextView mHandlerOrHintTextView = getViewFromViewHolder(convertView, R.id.mHandlerOrHintTextView);
        View  mClickableImageView= getViewFromViewHolder(convertView, R.id.mClickableImageView);

        final int state = data.getState();

        // Both branches reset text, listener and clickability because rows are recycled. Only the
        // other branch sets the tag, so a state 4 row may keep an old tag that no listener here
        // reads.
        if (state == 4){
            mHandlerOrHintTextView.setText("售后中");
            mHandlerOrHintTextView.setOnClickListener(null);
            // This comes after setOnClickListener(null) because setting a listener, even null,
            // makes the view clickable again.
            mHandlerOrHintTextView.setClickable(false);
        }else {
            mHandlerOrHintTextView.setText("提醒发货");
            mHandlerOrHintTextView.setTag(data);
            mHandlerOrHintTextView.setOnClickListener(mOnRemindClickListener);
            mHandlerOrHintTextView.setClickable(true);
        }
        return convertView;
    }

    public void setOnRemindClickListener(View.OnClickListener mOnRemindClickListener) {
        this.mOnRemindClickListener = mOnRemindClickListener;
        // Rebinds the visible rows so they pick up the new remind listener.
        notifyDataSetChanged();
    }
}
