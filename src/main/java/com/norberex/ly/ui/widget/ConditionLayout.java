/*
 * Frame layout that stacks one content child under a status panel (image and text) and a progress
 * bar, and shows one of them according to a Condition. Every addView overload treats a child as
 * the content view when its id is neither of the two built-in views nor -1. All but the
 * width-and-height overload put that child at index 0, so it sits beneath the overlays.
 * setCondition and the doLoading methods toggle visibility; they need the injected views to exist,
 * and initialization sets Init once they are bound. Click listeners go to the status panel, so
 * taps register only on the empty or error panel.
 */
package com.norberex.ly.ui.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norberex.ly.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * ConditionLayout
 * <p>
 * 条件布局 (空、异常、空、读取中)
 */
@EViewGroup(R.layout.layout_condition)
public class ConditionLayout extends FrameLayout {

    /**
     * Only one content view is tracked; a later content child or a call to setContentView replaces
     * the reference.
     */
    private View contentView;

    public ConditionLayout(Context context) {
        super(context);
        init();
    }

    public ConditionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConditionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @ViewById
    ImageView mStatusImageView;

    @ViewById
    TextView mDescTextView;

    @ViewById
    View mStatusDescContainerView;

    @ViewById
    ProgressBar mProgressBar;

    @AfterViews
    void init() {

    }


    @AfterViews
    public void initialization() {
        setCondition(Condition.Init);
    }

    public void doLoading() {
        mStatusDescContainerView.setVisibility(GONE);
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
        mProgressBar.setVisibility(VISIBLE);
    }

    public void setProgressBarGone() {
        mProgressBar.setVisibility(GONE);
    }

    /**
     * Only shows the progress bar and schedules the runnable; the state changes again only when
     * the runnable or the caller calls setCondition.
     */
    public void doLoading(Runnable runnable, long delayMillis) {
        mStatusDescContainerView.setVisibility(GONE);
        if (contentView != null) {
            contentView.setVisibility(GONE);
        }
        mProgressBar.setVisibility(VISIBLE);

        postDelayed(runnable, delayMillis);
    }

    public void setConditionByThrowable(Throwable e) {
        // A null throwable leaves the layout unchanged; an empty message falls back to the
        // network-error hint.
        if (e != null) setCondition(Condition.BadNetwork, 0, e.getMessage());
    }

    public void setContentView(View view) {
        contentView = view;
    }

    public enum Condition {
        BadNetwork, Empty, Successful, Init
    }

    /**
     * getCondition returns Successful until initialization sets Init, even though both states show
     * the content.
     */
    private Condition status = Condition.Successful;

    public void setCondition(Condition status) {
        setCondition(status, 0, null);
    }

    /**
     * A res of 0 selects the default image, and an empty message selects the default text.
     * Successful and Init share the last branch, which hides both overlays and shows the content.
     */
    public void setCondition(Condition status, int res, String message) {
        this.status = status;
        mProgressBar.setVisibility(GONE);
        if (status == Condition.BadNetwork) {
            mStatusDescContainerView.setVisibility(VISIBLE);
            if (contentView != null) {
                contentView.setVisibility(GONE);
            }
            mStatusImageView.setImageResource(res == 0 ? R.mipmap.pic_network_error : res);
            if (TextUtils.isEmpty(message)) {
                mDescTextView.setText(R.string.hint_network_error);
            } else {
                mDescTextView.setText(message);
            }
        } else if (status == Condition.Empty) {
            mStatusDescContainerView.setVisibility(VISIBLE);
            if (contentView != null) {
                contentView.setVisibility(GONE);
            }
            mStatusImageView.setImageResource(res == 0 ? R.mipmap.pic_empty : res);
            if (TextUtils.isEmpty(message)) {
                mDescTextView.setText(R.string.hint_empty);
            } else {
                mDescTextView.setText(message);
            }
        } else {
            mStatusDescContainerView.setVisibility(GONE);
            mProgressBar.setVisibility(GONE);
            if (contentView != null) {
                contentView.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The frame's own listener is never set; the listener goes to the status panel injected
        // from the layout.
        mStatusDescContainerView.setOnClickListener(l);
    }

    public Condition getCondition() {
        return this.status;
    }

    @Override
    public void addView(View child) {
        // An id of -1 is View.NO_ID, so children without an id are added as given and never become
        // the content view.
        int childId = child.getId();
        if (childId == R.id.mStatusDescContainerView || childId == R.id.mProgressBar || childId == -1)
            super.addView(child);
        else {
            super.addView(child, 0);
            contentView = child;
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        int childId = child.getId();
        if (childId == R.id.mStatusDescContainerView || childId == R.id.mProgressBar || childId == -1)
            super.addView(child, index, params);
        else {
            super.addView(child, 0, params);
            contentView = child;
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        int childId = child.getId();
        if (childId == R.id.mStatusDescContainerView || childId == R.id.mProgressBar || childId == -1)
            super.addView(child, params);
        else {
            super.addView(child, 0, params);
            contentView = child;
        }
    }

    @Override
    public void addView(View child, int width, int height) {
        int childId = child.getId();
        if (childId == R.id.mStatusDescContainerView || childId == R.id.mProgressBar || childId == -1)
            super.addView(child, width, height);
        else {
            // Unlike the other overloads, this one adds the content child at the end instead of at
            // index 0.
            super.addView(child, width, height);
            contentView = child;
        }
    }

    @Override
    public void addView(View child, int index) {
        int childId = child.getId();
        if (childId == R.id.mStatusDescContainerView || childId == R.id.mProgressBar || childId == -1)
            super.addView(child, index);
        else {
            super.addView(child, 0);
            contentView = child;
        }
    }
}
