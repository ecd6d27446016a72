/*
 * Fills each order row with the merchant name, goods image, name, spec and quantity. It also wires
 * the state view to a cancel listener that finds the row's Order in that view's tag.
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

public class WaitForPayOrderAdapter extends BasicAdapter<Order>{

    private View.OnClickListener onCancelOrderClickListener;

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Order data) {

        if(convertView == null){
            convertView = inflater(parent, R.layout.item_order_wait_for_pay);

            AutoUtils.autoSize(convertView);
        }

        View mOrderStateTextView = getViewFromViewHolder(convertView, R.id.mOrderStateTextView);
        // Tag and listener are reset on every bind, so a click on a recycled row reaches the
        // listener with this row's Order, not an earlier one.
        mOrderStateTextView.setTag(data);
        mOrderStateTextView.setOnClickListener(onCancelOrderClickListener);

        TextView mMerchantNameTextView = getViewFromViewHolder(convertView, R.id.mMerchantNameTextView);
        mMerchantNameTextView.setText(data.getMchName());

        ImageView mCommodityLogoImageView = getViewFromViewHolder(convertView, R.id.mCommodityLogoImageView);

        // Glide replaces any load still pending on a recycled image view and shows the placeholder
        // until the new image arrives.
        Glide.with(parent.getContext())
                .load(data.getGoodsImage())
                .placeholder(R.drawable.ic_placehoder)
                .into(mCommodityLogoImageView);

        TextView mCommodityNameTextView = getViewFromViewHolder(convertView, R.id.mCommodityNameTextView);
        mCommodityNameTextView.setText(data.getGoodsName());

        TextView mCommoditySpecTextView = getViewFromViewHolder(convertView, R.id.mCommoditySpecTextView);
        mCommoditySpecTextView.setText(data.getGoodsSpecDesc());

        TextView mCommodityBuyNumberTextView = getViewFromViewHolder(convertView, R.id.mCommodityBuyNumberTextView);
        // The quantity is printed after an asterisk, so 3 becomes "*3"; %d requires an integer
        // value.
        mCommodityBuyNumberTextView.setText(String.format(Locale.getDefault(),"*%d",data.getQuantity()));
        return convertView;
    }

    public void setOnCancelOrderClickListener(View.OnClickListener onCancelOrderClickListener) {
        this.onCancelOrderClickListener = onCancelOrderClickListener;
        // Notifying rebuilds the rows already on screen so they use the new listener.
        notifyDataSetChanged();
    }
}
