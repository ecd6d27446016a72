/*
 * Shows one TalentRecommend passed in as an intent extra. AndroidAnnotations fills data and the
 * four views, then calls init. init puts the name in both the title bar and the text view, loads
 * the cover cropped to a circle, and adds one image view per picture URL to mPicContainer.
 */
package com.norberex.ly.ui.activities.merchant;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norberex.ly.R;
import com.norberex.ly.bean.TalentRecommend;
import com.norberex.ly.ui.widget.TransparentNavigationBar;
import com.dalvanix.framework.context.BaseActivity;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * One talent recommendation: its cover, name and all of its pictures, one below the other.
 */
@EActivity(R.layout.activity_talent_recommend_detail)
public class TalentRecommendDetailActivity extends BaseActivity {

    /**
     * Read from the launching intent's extras; init uses it without a null check, so the activity
     * has to be started with it.
     */
    @Extra
    TalentRecommend data;

    @ViewById
    TransparentNavigationBar mTitleBar;

    @ViewById
    ImageView mCoverImageView;

    @ViewById
    TextView mNameTextView;

    @ViewById
    LinearLayout mPicContainer;

    @AfterViews
    public void init() {
        mTitleBar.setTitleText(data.getName());
        mNameTextView.setText(data.getName());
        // Glide.with(this) ties the load to this activity's lifecycle; the round placeholder stays
        // until the cover arrives.
        Glide.with(this)
                .load(data.coverImg)
                .bitmapTransform(new CropCircleTransformation(getApplicationContext()))
                .placeholder(R.mipmap.ic_placeholder_circle)
                .into(mCoverImageView);

        String[] picArray = data.getPicArray();
        // A recommendation without pictures still shows its cover and name; only the picture list
        // stays empty.
        if (picArray == null) {
            return;
        }
        for (String pic : picArray) {
            ImageView imageView = new ImageView(this);
            // With adjustViewBounds and a wrap_content height, each picture keeps its aspect ratio
            // at full container width, e.g. a 1000x500 image in a 360-pixel-wide container is 180
            // pixels tall.
            imageView.setAdjustViewBounds(true);
            mPicContainer.addView(imageView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            Glide.with(this)
                    .load(pic)
                    .placeholder(R.drawable.ic_placehoder)
                    .into(imageView);
        }
    }
}
