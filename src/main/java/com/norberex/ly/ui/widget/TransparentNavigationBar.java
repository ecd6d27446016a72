/*
 * A navigation bar with only a title and a back image, inflated from a layout and set up from
 * TitleBar styleable attributes at construction. Afterwards only the title can be changed.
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

public class TransparentNavigationBar extends FrameLayout {

    private TextView mTitleText;


    public TransparentNavigationBar(Context context) {
        this(context, null, 0);
    }

    public TransparentNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransparentNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.widget_normal_navigation_bar, this);
        mTitleText = (TextView) findViewById(R.id.mTitleText);
        ImageView mBackImageView = (ImageView) findViewById(R.id.mBackImageView);


        // Position 5 of the TitleBar styleable gives the title and position 0 the back image.
        // Without a back drawable, the layout's image stays.
        TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);

        String titleText = mTypedArray.getString(5);
        mTitleText.setText(titleText);

        Drawable mBackImageViewSrc = mTypedArray.getDrawable(0);
        if (mBackImageViewSrc != null) {
            mBackImageView.setImageDrawable(mBackImageViewSrc);
        }

        // Recycling returns the TypedArray to the framework for reuse.
        mTypedArray.recycle();

    }


    /**
     * Takes a string resource id; the String overload sets literal text.
     */
    public void setTitleText(int res) {
        mTitleText.setText(res);
    }

    public void setTitleText(String res) {
        mTitleText.setText(res);
    }


}
