/*
 * Fills each grid cell with a MainTop's image and name, and scales each newly created cell with
 * AutoUtils in onViewCreate.
 */
package com.norberex.ly.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.bean.MainTop;
import com.dalvanix.framework.common.BasicRecyclerAdapter;
import com.dalvanix.framework.common.ViewHolder;
import com.zhy.autolayout.utils.AutoUtils;

public class MainFirstGridViewAdapter extends BasicRecyclerAdapter<MainTop> {

	@Override
	public void bindData(ViewHolder holder, int position, MainTop data) {
		ImageView mImageView = (ImageView) holder.get(R.id.mImageView);
		Glide.with(holder.getContext()).load(data.getImage()).into(mImageView);

		TextView mTextView = (TextView) holder.get(R.id.mTextView);
		mTextView.setText(data.getName());
	}

	@Override
	public void onViewCreate(View view) {
		AutoUtils.autoSize(view);
	}
}
