/*
 * A ViewFlipper that builds its child views from a FlipperViewCreator and flips between them every
 * 5000 ms, sliding in from the bottom and out through the top. setUp rebuilds the children and
 * starts flipping, setDown clears everything, and the same happens on attach and detach from the
 * window. A separate optional timer, started with startUpdate on a main-looper Handler, calls the
 * creator's beforeUpdate once per pass and then updateView for each kept child.
 */
package com.norberex.ly.ui.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ViewFlipper;

import com.norberex.ly.R;

import java.util.LinkedList;

public class MarqueeView extends ViewFlipper {
    /**
     * createView is called once per index from 0 to getCount() - 1 when children are rebuilt;
     * beforeUpdate and updateView run on every update pass.
     */
    public interface FlipperViewCreator {
        View createView(int position);

        int getCount();

        void beforeUpdate();

        void updateView(int position, View view);
    }

    public MarqueeView(Context context) {
        super(context);
        init();
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * -1 means no repeating update is scheduled; the runnable reposts itself only while this holds
     * another value.
     */
    private long delayMillis = -1L;
    private LinkedList<View> views = new LinkedList<>();
    private MarqueeView.FlipperViewCreator mFlipperViewCreator;
    /**
     * Each run updates the views first, then schedules the next run after the current delay,
     * forming a chain that stopUpdate breaks.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            update();
            if (delayMillis != -1L) {
                mHandler.postDelayed(mRunnable, delayMillis);
            }
        }
    };

    private void init() {
        setFlipInterval(5000);
        setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.marquee_slide_in_bottom));
        setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.marquee_slide_out_top));
    }

    public void setFlipperViewCreator(MarqueeView.FlipperViewCreator flipperViewCreator) {
        mFlipperViewCreator = flipperViewCreator;
    }

    /**
     * Flipping stops before the children are rebuilt; rebuilding also stops the periodic update,
     * so startUpdate must be called again after setUp.
     */
    public void setUp() {
        stopFlipping();
        updateFlipperViews();
        startFlipping();
    }

    public void setDown() {
        stopFlipping();
        removeAllViews();
        views.clear();
        stopUpdate();
    }

    public void startUpdate(long delayMillis) {
        // Removing any pending run first leaves a single update chain, so calling this twice does
        // not double the update rate.
        this.delayMillis = -1L;
        mHandler.removeCallbacks(mRunnable);
        this.delayMillis = delayMillis;
        mHandler.postDelayed(mRunnable, delayMillis);
    }

    public void stopUpdate() {
        delayMillis = -1L;
        mHandler.removeCallbacks(mRunnable);
    }

    public void update() {
        if (mFlipperViewCreator != null) {
            mFlipperViewCreator.beforeUpdate();
            // Goes through the views kept in the list, in creation order, with each view's index
            // as the position.
            for (int i = 0, j = views.size(); i < j; i++) {
                View v = views.get(i);
                mFlipperViewCreator.updateView(i, v);
            }
        }
    }

    private void updateFlipperViews() {
        removeAllViews();
        views.clear();
        // Any running update chain is stopped before new children are built.
        stopUpdate();

        if (mFlipperViewCreator != null) {
            for (int i = 0, j = mFlipperViewCreator.getCount(); i < j; i++) {
                View view = mFlipperViewCreator.createView(i);
                views.add(view);
                addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds only when the creator reports at least one view, so an empty creator leaves the
        // flipper empty.
        if (mFlipperViewCreator != null && mFlipperViewCreator.getCount() > 0) {
            stopFlipping();
            updateFlipperViews();
            startFlipping();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops both timers and drops the children, so nothing keeps posting to the Handler after
        // the view leaves the window.
        stopUpdate();
        stopFlipping();
        removeAllViews();
        views.clear();
    }
}
