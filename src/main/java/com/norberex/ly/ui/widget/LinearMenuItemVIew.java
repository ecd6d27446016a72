/*
 * A reusable menu row that inflates its icon-and-text layout into itself and reads the icon and
 * label from WidgetLinearMenuItem XML attributes. It also exposes setters for a text badge and a
 * red-dot badge.
 */
package com.norberex.ly.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norberex.ly.R;
import com.zhy.autolayout.AutoFrameLayout;

/**
 * 通用的线性布局条目
 */

public class LinearMenuItemVIew extends AutoFrameLayout {

    /**
     * 消息提醒数
     */
    private TextView mItemNewHintImageView;

    /**
     * 消息提醒-红点模式
     */
    private View mRedPointHintImageView;

    public LinearMenuItemVIew(@NonNull Context context) {
        super(context);
        // With no attribute set, the icon and label come only from theme defaults, if any, until
        // set in code.
        init(context, null);
    }

    public LinearMenuItemVIew(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LinearMenuItemVIew(@NonNull Context context, @Nullable AttributeSet attrs,
            @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * 初始化
     */
    private void init(@NonNull Context ctx, @Nullable AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_linear_menu_item, this, true);

        ImageView mItemIconImageView = (ImageView) findViewById(R.id.mItemIconImageView);
        TextView mItemDescTextView = (TextView) findViewById(R.id.mItemDescTextView);
        mItemNewHintImageView = (TextView) findViewById(R.id.mItemNewHintImageView);
        mRedPointHintImageView = findViewById(R.id.mRedPointHintImageView);

        // Entries are read at indexes 1 and 2 of the styleable array, so those positions must
        // match the attribute order declared for WidgetLinearMenuItem; an absent attribute gives
        // null, which clears the icon or text.
        TypedArray mTypedArray =
                ctx.obtainStyledAttributes(attrs, R.styleable.WidgetLinearMenuItem);
        Drawable mItemIconImageViewDrawable = mTypedArray.getDrawable(1);
        mItemIconImageView.setImageDrawable(mItemIconImageViewDrawable);
        CharSequence mItemDescTextViewText = mTypedArray.getText(2);
        mItemDescTextView.setText(mItemDescTextViewText);
        // Recycled only after both reads, since the TypedArray must not be used afterwards. The
        // background selector set next runs after the super constructor, so it replaces any
        // background given in XML.
        mTypedArray.recycle();

        // 设置背景 - 选择器
        setBackgroundResource(R.drawable.selector_white_bg);
    }

    /**
     * 设置消息提醒控件是否显示
     */
    public void setHintViewVisible(boolean visible) {
        // GONE removes the badge from layout rather than only hiding it.
        mItemNewHintImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置条目提示内容
     */
    public void setItemHintText(String text) {
        // Only sets the text; whether the badge shows is controlled separately by
        // setHintViewVisible.
        mItemNewHintImageView.setText(text);
    }

    /**
     * 设置红点提醒
     */
    public void setRedPointHintImageViewVisible(boolean visible) {
        // Independent of the text badge, so both can be visible at once.
        mRedPointHintImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
