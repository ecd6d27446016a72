/*
 * Shows mall commodities in a RecyclerView, giving each item its cover image, name and a price
 * rounded to two decimals. Each item container carries its commodity as a tag, along with one
 * shared click listener. The adapter owns its list: setData copies the given items into it and
 * remove deletes one, and both refresh the whole list with notifyDataSetChanged. getItem and
 * remove return null instead of throwing when the position is past the end.
 */
package com.norberex.ly.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.bean.MallCommodity;
import com.zhy.autolayout.utils.AutoUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DiscoverMainAdapter extends RecyclerView.Adapter<DiscoverMainAdapter.ViewHolder> {

	/**
	 * Created here and only cleared or refilled, never replaced, so the adapter never holds the
	 * caller's list.
	 */
	private List<MallCommodity> datas = new ArrayList<>();
	private View.OnClickListener mOnClickListener;

	/**
	 * One listener is shared by all items and is attached during binding, so items already bound
	 * keep the old listener until they are bound again.
	 */
	public void setOnClickListener(View.OnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		View mCommodityContainer;

		ImageView mCommodityLogoImageView;

		TextView mCommodityNameTextView;

		TextView mCommodityPriceTextView;

		public ViewHolder(View itemView) {
			super(itemView);
			AutoUtils.autoSize(itemView);
			mCommodityContainer = itemView.findViewById(R.id.mCommodityContainer);
			mCommodityLogoImageView = (ImageView) itemView.findViewById(R.id.mCommodityLogoImageView);
			mCommodityNameTextView = (TextView) itemView.findViewById(R.id.mCommodityNameTextView);
			mCommodityPriceTextView = (TextView) itemView.findViewById(R.id.mCommodityPriceTextView);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discover_main, null);

		AutoUtils.autoSize(root);
		ViewHolder holder = new ViewHolder(root);

		return holder;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {

		MallCommodity data = datas.get(position);

		Glide.with(holder.mCommodityContainer.getContext()).load(data.getCoverImage()).placeholder(R.drawable.ic_placehoder).error(R.drawable.ic_placehoder).into(holder.mCommodityLogoImageView);
		// The tag lets the shared listener read the clicked commodity from the View it receives.
		holder.mCommodityContainer.setTag(data);
		holder.mCommodityContainer.setOnClickListener(mOnClickListener);
		
		holder.mCommodityNameTextView.setText(data.getName());

		// The price is rounded half-up to two places and printed without an exponent, so 9.5 shows
		// as "9.50".
		holder.mCommodityPriceTextView.setText( new BigDecimal(data.getPrice()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() );
	}

	@Override
	public int getItemCount() {
		return datas == null ? 0 : datas.size();
	}

	public MallCommodity getItem(int position) {
		// A position past the end yields null: with 4 items, position 4 fails the check 4 <= 3.
		return datas != null && position <= datas.size() - 1 ? datas.get(position) : null;
	}

	public MallCommodity remove(int position) {
		MallCommodity commodity = null;
		if (datas != null && position <= datas.size() - 1) {
			commodity = datas.remove(position);
			notifyDataSetChanged();
		}

		return commodity;
	}

	/**
	 * The adapter clears its own list and then copies in the given elements, so later changes to
	 * the caller's list do not reach the adapter.
	 */
	public void setData(List<MallCommodity> data) {
		datas.clear();
		datas.addAll(data);
		
		notifyDataSetChanged();
	}
}
