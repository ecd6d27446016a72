// Stand-in for a ConvenientBanner fork's RefreshViewPager (com.bigkoo.convenientbanner.view), not served by any registry: a ViewPager
// that keeps an enclosing refresh layout from taking over its sideways swipes.
package com.bigkoo.convenientbanner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

public class RefreshViewPager extends ViewPager {

    private ViewParent nestParent;
    private float downX, downY;

    public RefreshViewPager(Context context) {
        super(context);
    }

    public RefreshViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The layout that must not intercept a sideways swipe; null for none. */
    public void setNestParent(ViewParent nestParent) {
        this.nestParent = nestParent;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (nestParent != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = ev.getX();
                downY = ev.getY();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                    && Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                // Lasts until the next touch down, when the parent resets it.
                nestParent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
