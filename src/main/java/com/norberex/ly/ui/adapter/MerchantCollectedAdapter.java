/*
 * Binds a MerchantCollect to a row of collected merchants, showing the logo, name and description.
 * A row is inflated only when no recycled view is given, and each field is rewritten on every
 * call.
 */
package com.norberex.ly.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.bean.MerchantCollect;
import com.dalvanix.framework.common.BasicAdapter;

public class MerchantCollectedAdapter extends BasicAdapter<MerchantCollect> {
	@Override
	public View buildView(int position, View convertView, ViewGroup parent, MerchantCollect data) {
		if (convertView == null) {
			convertView = inflater(parent, R.layout.item_merchant_collect);
		}

		ImageView mMerchantLogoImageView = (ImageView) getViewFromViewHolder(convertView, R.id.mMerchantLogoImageView);
		String logo = data.getPic();
		// Using the application context ties this Glide request to the app's lifecycle rather than
		// the hosting screen's. The placeholder also stands in when the load fails.
		Glide.with(parent.getContext().getApplicationContext()).load(logo).placeholder(R.drawable.ic_placehoder).error(R.drawable.ic_placehoder).into(mMerchantLogoImageView);

		TextView mMerchantNameTextView = (TextView) getViewFromViewHolder(convertView, R.id.mMerchantNameTextView);
		mMerchantNameTextView.setText(data.getMchName());

		TextView mMerchantDescTextView = (TextView) getViewFromViewHolder(convertView, R.id.mMerchantDescTextView);
		mMerchantDescTextView.setText(data.getDesc());
		return convertView;
	}
}
