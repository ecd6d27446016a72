/*
 * A navigation bar built from an inflated layout with a title, a back image and a right-hand image
 * button. All three are set up from TitleBar styleable attributes when the view is created.
 * Afterwards only the title text and the right image's visibility can be changed.
 */
package com.norberex.ly.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberex.ly.R;

public class RightImageNavigationBar extends FrameLayout {
    private TextView mTitleText;
    private ImageView mSubmitButton;

    public RightImageNavigationBar(Context context) {
        this(context, null, 0);
    }

    public RightImageNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RightImageNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.widget_submit_navigation_bar, this);
        mTitleText = (TextView) findViewById(R.id.mTitleText);
        mSubmitButton = (ImageView) findViewById(R.id.mSubmitButton);
        ImageView mBackImageView = (ImageView) findViewById(R.id.mBackImageView);


        // Values are read by their position in the TitleBar styleable: 5 is the title, 1 the right
        // image and 0 the back image. A missing drawable leaves the layout's own image in place.
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);

        String titleText = mTypedArray.getString(5);
        mTitleText.setText(titleText);

        Drawable mSubmitImageViewSrc = mTypedArray.getDrawable(1);
        if (mSubmitImageViewSrc != null) {
            mSubmitButton.setImageDrawable(mSubmitImageViewSrc);
        }

        Drawable mBackImageViewSrc = mTypedArray.getDrawable(0);
        if (mBackImageViewSrc != null) {
            mBackImageView.setImageDrawable(mBackImageViewSrc);
        }

        // The TypedArray must be recycled after use so the framework can reuse it.
        mTypedArray.recycle();

    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setRightButtonVisible(int visible){
        mSubmitButton.setVisibility(visible);
    }

    public void setTitleText(int res) {
        mTitleText.setText(res);
    }

    public void setTitleText(String res) {
        mTitleText.setText(res);
    }


}
