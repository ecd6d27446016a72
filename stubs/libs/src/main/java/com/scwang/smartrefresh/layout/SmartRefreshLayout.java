// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh), not served by any registry: pull down past a threshold refreshes,
// pull up once the content is at its end loads more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static DefaultRefreshHeaderCreater headerCreater;
    private static DefaultRefreshFooterCreater footerCreater;

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    private View content;
    private RefreshHeader header;
    private RefreshFooter footer;
    private int state = IDLE;
    /** How far the content is moved: down (> 0) while pulling to refresh, up (< 0) to load more. */
    private int offset;
    /** The direction of the drag under way: 1 down, -1 up, 0 none. */
    private int pull;
    private float downX, downY;
    private final int touchSlop;
    private final int threshold;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // One distance of 60 dp serves as the trigger point and as the header and footer height;
        // the library's defaults are 100 dp for the header and 60 dp for the footer.
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        headerCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        footerCreater = creater;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        // With no creator set there is no header or footer here, while the library falls back to
        // built-in ones.
        if (headerCreater != null) {
            header = headerCreater.createRefreshHeader(getContext(), this);
            addView(header.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, threshold, Gravity.TOP));
        }
        if (footerCreater != null) {
            footer = footerCreater.createRefreshFooter(getContext(), this);
            addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, threshold, Gravity.BOTTOM));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        moveTo(offset);
    }

    /** Refreshes after the delay, as if pulled down and released. */
    public boolean autoRefresh(int delayed) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (state == IDLE) {
                    startRefresh();
                }
            }
        }, delayed);
        // Returns true even when a refresh or load is under way and nothing will happen; the
        // library returns false then.
        return true;
    }

    @Override
    public void finishRefresh() {
        if (state == REFRESHING && header != null) {
            header.onRefreshing(false);
        }
        finish(REFRESHING);
    }

    @Override
    public void finishLoadmore() {
        if (state == LOADING && footer != null) {
            footer.onLoading(false);
        }
        finish(LOADING);
    }

    /**
     * The content snaps back at once here; the library animates it back.
     */
    private void finish(int which) {
        if (state == which) {
            state = IDLE;
            moveTo(0);
        }
    }

    private void startRefresh() {
        state = REFRESHING;
        moveTo(threshold);
        if (header != null) {
            header.onRefreshing(true);
        }
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadmore() {
        state = LOADING;
        moveTo(-threshold);
        if (footer != null) {
            footer.onLoading(true);
        }
        loadmoreListener.onLoadmore(this);
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        if (content != null) {
            content.setTranslationY(offset);
        }
        // The header waits just above the top edge and the footer just below the bottom one.
        if (header != null) {
            header.getView().setTranslationY(offset - threshold);
        }
        if (footer != null) {
            footer.getView().setTranslationY(offset + threshold);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Follows a gesture; true once it has become a pull. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pull = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pull == 0) {
                    if (state != IDLE || content == null || Math.abs(dy) <= touchSlop || Math.abs(dy) < Math.abs(ev.getX() - downX)) {
                        return false;
                    }
                    if (dy > 0 && refreshListener != null && !content.canScrollVertically(-1)) {
                        pull = 1;
                    } else if (dy < 0 && loadmoreListener != null && !content.canScrollVertically(1)) {
                        pull = -1;
                    } else {
                        return false;
                    }
                    downY = ev.getY();
                    dy = 0;
                }
                // Half the finger's travel, and never past the start in the other direction.
                moveTo(pull > 0 ? Math.max(0, (int) dy / 2) : Math.min(0, (int) dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull == 0) {
                    return false;
                }
                if (pull > 0 && offset >= threshold) {
                    startRefresh();
                } else if (pull < 0 && -offset >= threshold) {
                    startLoadmore();
                } else {
                    moveTo(0);
                }
                pull = 0;
                return true;
            default:
                return pull != 0;
        }
    }
}
