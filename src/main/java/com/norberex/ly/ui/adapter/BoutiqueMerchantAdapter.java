/*
 * Shows up to three merchants, each row with an image loaded from the merchant's pic and its name.
 * A row view is inflated and scaled once, then reused and refilled on every call.
 */
package com.norberex.ly.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.bean.Merchant;
import com.dalvanix.framework.common.BasicAdapter;
import com.zhy.autolayout.utils.AutoUtils;

public class BoutiqueMerchantAdapter extends BasicAdapter<Merchant> {

    @Override
    public int getCount() {
        // Caps the count at three: 5 merchants report 3, and 2 report 2.
        return super.getCount() <= 3 ? super.getCount() : 3;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, Merchant data) {
        if (convertView == null) {
            convertView = inflater(parent, R.layout.item_main_boutique_merchant);
            // Scaling runs only on first inflation; a reused view was already scaled when it was
            // created.
            AutoUtils.autoSize(convertView);
        }
        ImageView mMerchantImageView = getViewFromViewHolder(convertView, R.id.mMerchantImageView);
        ImageView mHotImageView = getViewFromViewHolder(convertView, R.id.mHotImageView);
        TextView mMerchantNameTextView = getViewFromViewHolder(convertView, R.id.mMerchantNameTextView);

        String logo = data.pic;
        // The image is decoded at a size scaled from 204 by 138 through the AutoUtils percent
        // helpers, with a placeholder shown while loading.
        Glide.with(parent.getContext())
                .load(logo)
                .override(AutoUtils.getPercentWidthSize(204), AutoUtils.getPercentHeightSize(138))
                .placeholder(R.drawable.ic_placehoder)
                .into(mMerchantImageView);

        mMerchantNameTextView.setText(data.name);

        return convertView;
    }
}
