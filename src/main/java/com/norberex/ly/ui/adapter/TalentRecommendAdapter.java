/*
 * Lists TalentRecommend entries in two row layouts. Entries without pictures get a single round
 * cover image, and entries with pictures get a three-image strip. getItemViewType picks the layout
 * from the picture array. buildView calls it again both to choose which layout to inflate and to
 * choose which views to fill, so for a given position the two choices match.
 */
package com.norberex.ly.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.bean.TalentRecommend;
import com.dalvanix.framework.common.BasicAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class TalentRecommendAdapter extends BasicAdapter<TalentRecommend>{

    @Override
    public int getViewTypeCount() {
        // Two types make the list recycle rows separately per layout, so a convertView passed in
        // already matches getItemViewType for this position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        final TalentRecommend item = getItem(position);
        // A null or empty picture array gives type 0, the cover-image layout, and any picture at
        // all gives type 1.
        return item.getPicArray()==null||item.getPicArray().length==0?0:1;
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, TalentRecommend data) {

        if(convertView == null){
            if (getItemViewType(position)==0){
                convertView = inflater(parent, R.layout.item_talent_recommend);
            }else {
                convertView = inflater(parent, R.layout.item_talent_recommend_2);
            }

            AutoUtils.autoSize(convertView);
        }

        TextView mTalentRecommendNameTextView = getViewFromViewHolder(convertView, R.id.mTalentRecommendNameTextView);
        mTalentRecommendNameTextView.setText(data.getName());

        TextView mTalentRecommendDescTextView = getViewFromViewHolder(convertView, R.id.mTalentRecommendDescTextView);
        mTalentRecommendDescTextView.setText(data.getName());

        if (getItemViewType(position)==1){
            final ImageView[] mImageView ={
                    getViewFromViewHolder(convertView, R.id.mFirstImageView),
                    getViewFromViewHolder(convertView, R.id.mSecondImageView),
                    getViewFromViewHolder(convertView, R.id.mThirdImageView)
            };

            final String[] picArray = data.getPicArray();
            // Always fills three slots. With two pictures, slots 0 and 1 load their URLs, and slot
            // 2 gets a request for an empty string with the placeholder, which replaces any
            // earlier load on that recycled view. Pictures past the third are not shown.
            for (int i = 0; i < 3; i++) {
                if (i<picArray.length){
                    String logoString = picArray[i];
                    Glide.with(parent.getContext())
                            .load(logoString)
                            .placeholder(R.drawable.ic_placehoder)
                            .into(mImageView[i]);
                }else {
                    Glide.with(parent.getContext())
                            .load("")
                            .placeholder(R.drawable.ic_placehoder)
                            .into(mImageView[i]);
                }
            }
        }else {
            ImageView mTalentRecommendImageView = getViewFromViewHolder(convertView, R.id.mTalentRecommendImageView);
            // The cover is cropped to a circle, and the transformation is given the application
            // context.
            String logo = data.coverImg;
            Glide.with(parent.getContext())
                    .load(logo)
                    .bitmapTransform(new CropCircleTransformation(parent.getContext().getApplicationContext()))
                    .placeholder(R.mipmap.ic_placeholder_circle)
                    .into(mTalentRecommendImageView);
        }

        return convertView;
    }
}
