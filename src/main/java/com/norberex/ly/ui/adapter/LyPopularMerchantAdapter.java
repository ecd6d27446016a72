/*
 * Shows at most three popular merchants, each with a rank badge, an image decoded at a fixed
 * scaled size, and a name. The divider under a row is hidden only on the last row shown. The row
 * layout comes from the base constructor, and onViewCreated scales each newly created row.
 */
package com.norberex.ly.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.bean.Merchant;
import com.dalvanix.framework.common.BasicListAdapter;
import com.zhy.autolayout.utils.AutoUtils;

/**
 * 人气商户列表
 */
public class LyPopularMerchantAdapter extends BasicListAdapter<Merchant> {

    public LyPopularMerchantAdapter() {
        super(R.layout.item_main_ly_popular_merchant);
    }

    @Override
    public int getCount() {
        // This caps the list at three rows: with 5 merchants only the first 3 appear, and with 2
        // merchants both appear.
        return super.getCount() <= 3 ? super.getCount() : 3;
    }

    @Override
    public void onViewCreated(View view) {
        AutoUtils.autoSize(view);
    }

    @Override
    public void bindData(BasicListAdapter.ViewHolder holder, int position, Merchant data) {

        final ImageView mMerchantImageView = (ImageView) holder.get(R.id.mMerchantImageView);
        final ImageView mTopNumberImageView = (ImageView) holder.get(R.id.mTopNumberImageView);
        // Position 0 gets the first badge, and every later position gets the second.
        if (position == 0) {
            mTopNumberImageView.setImageResource(R.mipmap.icon_top1);
        } else if (position == 1) {
            mTopNumberImageView.setImageResource(R.mipmap.icon_top2);
        } else {
            mTopNumberImageView.setImageResource(R.mipmap.icon_top2);
        }

        final TextView mMerchantNameTextView = (TextView) holder.get(R.id.mMerchantNameTextView);

        final String logo = data.pic;

        // The 204 by 138 design size is turned into screen pixels by AutoUtils' percentage scaling
        // before Glide decodes the image.
        Glide.with(mMerchantImageView.getContext()).load(logo).override(AutoUtils.getPercentWidthSize(204), AutoUtils.getPercentHeightSize(138)).placeholder(R.drawable.ic_placehoder).into(mMerchantImageView);

        mMerchantNameTextView.setText(data.name);

        final View mDivider = holder.get(R.id.mDivider);
        // The check compares against the capped count, so with 5 merchants row 2 counts as last
        // and loses its divider.
        if (position == getCount() - 1) {
            mDivider.setVisibility(View.GONE);
        } else {
            mDivider.setVisibility(View.VISIBLE);
        }
    }
}
