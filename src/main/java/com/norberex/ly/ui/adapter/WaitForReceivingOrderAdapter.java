/*
 * Fills each order row with merchant, goods and quantity data and sets up two actions chosen by
 * the order state: a logistics view and a confirm-receipt view. Each action reads its Order from
 * the view's tag. State 4 hides the logistics view and turns the second view into a disabled hint,
 * while every other state shows both actions. The two listeners are set separately, and each
 * setter rebinds the visible rows.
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

public class WaitForReceivingOrderAdapter extends BasicAdapter<Order>{

    private View.OnClickListener onConfirmReceiptClickListener;
    private View.OnClickListener onViewlogisticsClickListener;

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Order data) {

        if(convertView == null){
            convertView = inflater(parent, R.layout.item_order_wait_for_receiving);

            AutoUtils.autoSize(convertView);
        }

        View mOrderStateTextView = getViewFromViewHolder(convertView, R.id.mOrderStateTextView);
        // Both branches set visibility, listener and tag because a recycled row may come from an
        // order in the other state; leaving one out would keep the old value.
        if (data.getState()==4){
            mOrderStateTextView.setVisibility(View.GONE);
            mOrderStateTextView.setOnClickListener(null);
            mOrderStateTextView.setTag(null);
        }else {
            mOrderStateTextView.setVisibility(View.VISIBLE);
            mOrderStateTextView.setOnClickListener(onViewlogisticsClickListener);
            mOrderStateTextView.setTag(data);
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

        final int state = data.getState();

        // State 4 shows the hint text and removes the listener. Every other state restores enabled
        // and clickable, the action text and the current Order tag.
        if (state == 4){
            mHandlerOrHintTextView.setEnabled(false);
            mHandlerOrHintTextView.setClickable(false);
            mHandlerOrHintTextView.setText("售后中");
            mHandlerOrHintTextView.setOnClickListener(null);
        }else {
            mHandlerOrHintTextView.setEnabled(true);
            mHandlerOrHintTextView.setClickable(true);
            mHandlerOrHintTextView.setText("确认收货");
            mHandlerOrHintTextView.setTag(data);
            mHandlerOrHintTextView.setOnClickListener(onConfirmReceiptClickListener);
        }

        return convertView;
    }

    public void setOnConfirmReceiptClickListener(View.OnClickListener onConfirmReceiptClickListener) {
        this.onConfirmReceiptClickListener = onConfirmReceiptClickListener;
        // Rebinds the rows so views already shown use the new confirm listener.
        notifyDataSetChanged();
    }

    public void setOnViewlogisticsClickListener(View.OnClickListener onViewlogisticsClickListener) {
        this.onViewlogisticsClickListener = onViewlogisticsClickListener;
        // Same rebind for the logistics listener; until it is set, the logistics view carries a
        // null listener.
        notifyDataSetChanged();
    }
}
