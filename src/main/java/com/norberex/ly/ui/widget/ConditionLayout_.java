/*
 * Builds a ConditionLayout whose children come from R.layout.layout_condition. Each constructor
 * registers the instance with its own OnViewChangedNotifier. onFinishInflate then inflates the
 * layout into this view and fires that notifier, and onViewChanged binds four child views and runs
 * the superclass setup.
 */
package com.norberex.ly.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norberex.ly.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConditionLayout_ extends ConditionLayout
        implements HasViews, OnViewChangedListener {

    /**
     * Guards against inflating twice, so a repeated onFinishInflate call only reaches the
     * superclass method.
     */
    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    //noinspection all
    public ConditionLayout_(Context context) {
        super(context);
        init_();
    }

    //noinspection all
    public ConditionLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    //noinspection all
    public ConditionLayout_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init_();
    }

    /**
     * Views created in code get no onFinishInflate call from XML inflation, so the factory makes
     * that call itself. This inflates the children and binds the fields before the instance is
     * returned.
     */
    public static ConditionLayout build(Context context) {
        ConditionLayout_ instance = new ConditionLayout_(context);
        instance.onFinishInflate();
        return instance;
    }

    //noinspection all
    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.layout_condition, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The current notifier is static. Swapping this instance's notifier in, registering, then
        // restoring the previous one attaches the listener to this notifier only and leaves any
        // enclosing one as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    //noinspection all
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    public static ConditionLayout build(Context context, AttributeSet attrs) {
        ConditionLayout_ instance = new ConditionLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    public static ConditionLayout build(Context context, AttributeSet attrs, int defStyleAttr) {
        ConditionLayout_ instance = new ConditionLayout_(context, attrs, defStyleAttr);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are bound before init() and initialization() run, so both can use them; an id
        // absent from the layout leaves its field null.
        mStatusDescContainerView = ((View) hasViews.internalFindViewById(R.id.mStatusDescContainerView));
        mStatusImageView = ((ImageView) hasViews.internalFindViewById(R.id.mStatusImageView));
        mDescTextView = ((TextView) hasViews.internalFindViewById(R.id.mDescTextView));
        mProgressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.mProgressBar));
        init();
        initialization();
    }

}
