/*
 * Binds mall commodities into a recycler list whose row layout is chosen by the constructor
 * argument. Each row shows a cover image, a name and a prefixed special price rounded to two
 * decimals. The item view is tagged with its commodity.
 */
package com.norberex.ly.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.bean.MallCommodity;
import com.dalvanix.framework.common.BasicRecyclerAdapter;
import com.dalvanix.framework.common.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;

public class MainMallCommodityAdapter extends BasicRecyclerAdapter<MallCommodity> {


	public MainMallCommodityAdapter(int layoutResId) {
		super(layoutResId);
	}

	@Override
	public void onViewCreate(View view) {
		AutoUtils.autoSize(view);
	}

	@Override
	public void bindData(ViewHolder holder, int position, MallCommodity data) {
		// The tag lets any code holding the row view get the bound commodity back through getTag.
		holder.getItemView().setTag(data);
		ImageView mCommodityLogoImageView = (ImageView) holder.get(R.id.mCommodityLogoImageView);
		Glide.with(mCommodityLogoImageView.getContext()).load(data.getCoverImage()).into(mCommodityLogoImageView);

		TextView mCommodityNameTextView = (TextView) holder.get(R.id.mCommodityNameTextView);
		mCommodityNameTextView.setText(data.getName());

		TextView mEspeciallyPriceTextView = (TextView) holder.get(R.id.mEspeciallyPriceTextView);
		// setText resets the label first, so the append below does not stack onto the price from
		// an earlier bind of a recycled row.
		mEspeciallyPriceTextView.setText("特价￥");

		BigDecimal bd = new BigDecimal(data.getPrice());
		// The price is rounded half-up to two places, so 9.5 becomes "9.50" after the prefix.
		String lprice = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		mEspeciallyPriceTextView.append( lprice );
	}
}
