/*
 * A light title bar with a black title, a back image and optional right-hand text, inflated from a
 * layout. When the view comes from XML, TitleBar styleable attributes set the title and the right
 * text's content, visibility and color. The setters change these at runtime.
 */
package com.norberex.ly.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberex.ly.R;

/**
 * 浅色标题
 *
 */
public class WhiteTitleBar extends FrameLayout {
    private TextView mTitleText;
    private TextView mRightText;

    public WhiteTitleBar(Context context) {
        this(context, null, 0);
    }

    public WhiteTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhiteTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.widget_title_bar, this);
        mTitleText = (TextView) findViewById(R.id.mTitleText);
        // The title is always drawn in black, whatever the layout sets.
        mTitleText.setTextColor(Color.BLACK);
        mRightText = (TextView) findViewById(R.id.mRightText);
        ImageView mBackImageView = (ImageView) findViewById(R.id.mBackImageView);

        // A view created in code has no attributes, so the layout's own text, visibility and
        // colors stay.
        if (attrs != null) {
            TypedArray mTypedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar);

            String titleText = mTypedArray.getString(5);
            mTitleText.setText(titleText);

            String rightText = mTypedArray.getString(2);
            mRightText.setText(rightText);

            // The right text shows if position 4 is true or position 2 gave any text; for example,
            // right text with the flag unset is still visible. Otherwise it is set to GONE and
            // takes no space.
            boolean rightVisible = mTypedArray.getBoolean(4, false);
            if (rightVisible || !TextUtils.isEmpty(rightText)) {
                mRightText.setVisibility(VISIBLE);
            } else {
                mRightText.setVisibility(GONE);
            }

            // Position 3 sets the right text color, falling back to a color resource when the
            // attribute is absent.
            int color = mTypedArray.getColor(3,
                    getResources().getColor(R.color.general_text_color_5a5a5a));
            mRightText.setTextColor(color);

            mTypedArray.recycle();
        }
    }

    public void setRightTextVisible(int visible){
        mRightText.setVisibility(visible);
    }

    public void setTitleText(int res) {
        mTitleText.setText(res);
    }

    public void setTitleText(String res) {
        mTitleText.setText(res);
    }

    public void setRightText(int res) {
        mRightText.setText(res);
    }

    /**
     * Does not change visibility; if the constructor hid the right text, call setRightTextVisible
     * as well.
     */
    public void setRightText(String res) {
        mRightText.setText(res);
    }

    /**
     * Takes a color resource id and applies it as a ColorStateList, so a state-based color can
     * reflect setRightTextEnable.
     */
    public void setRightTextColor(int colorRes){
        mRightText.setTextColor(getResources().getColorStateList(colorRes));
    }

    public void setRightTextEnable(boolean enable){
        mRightText.setEnabled(enable);
    }
}
