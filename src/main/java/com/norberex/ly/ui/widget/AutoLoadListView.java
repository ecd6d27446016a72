/*
 * List view that calls an OnLoadMoreListener when scrolling stops with the last row visible, and
 * manages a load-more footer built by a LoadMoreViewUpdater. init installs its own scroll listener
 * on the superclass and records the screen height, while a global-layout listener keeps the list
 * height current; both heights gate the load-more call. The setOnScrollListener override only
 * stores the caller's listener, which the internal listener forwards to, so callers cannot replace
 * the detection.
 */
package com.norberex.ly.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norberex.ly.R;

/**
 * AutoLoadListView
 * <p>
 * 封装滑倒最底部自动触发加载事件
 */
public class AutoLoadListView extends ListView {
    public static final int STATUE_NORMAL = 0;
    public static final int STATUE_LOADING = 1;
    public static final int STATUE_NO_MORE = 2;
    public static final int STATUE_LOAD_DISABLE = -1;

    /**
     * Only STATUE_NORMAL lets a load be triggered; setLoadMoreEnable switches between it and
     * STATUE_LOAD_DISABLE.
     */
    private int statue = STATUE_NORMAL;
    private LoadMoreViewUpdater mLoadMoreViewUpdater;
    private OnScrollListener mOnScrollListener;
    private OnLoadMoreListener mOnLoadMoreListener;

    private int mScreenHeight = 0;
    private int mListViewHeight = 0;

    private OnScrollListener mCustomOnScrollListener = new OnScrollListener() {

        int lastItem = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
                // getCount includes header and footer rows, so with ten data rows and a footer the
                // check passes when position 10 is visible.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (statue == STATUE_NORMAL) {
                        // The call is made only while the list's measured height is no greater
                        // than the screen height.
                        if (mOnLoadMoreListener != null && mListViewHeight <= mScreenHeight) {
                            mOnLoadMoreListener.onLoadMore();
                        }
                    }
                }
            }
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastItem = firstVisibleItem + visibleItemCount - 1;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    public AutoLoadListView(Context context) {
        super(context);
        init();
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after every layout pass, so the stored height follows any resize.
                mListViewHeight = getHeight();
            }
        });

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mScreenHeight = wm.getDefaultDisplay().getHeight();

        mLoadMoreViewUpdater = new CustomLoadMoreViewUpdate();

        // Goes to the superclass directly, because the overridden setOnScrollListener would only
        // store the listener for forwarding.
        super.setOnScrollListener(mCustomOnScrollListener);
    }

    /**
     * Enabling asks the updater for a view and adds it as a non-selectable footer, first removing
     * any footer found by the id mListViewLoadMoreFooter. The updater's view needs that id for
     * this lookup to find it; otherwise each call adds another footer. Disabling removes that
     * footer.
     */
    public void setLoadMoreEnable(boolean enable) {
        if (enable) {
            statue = STATUE_NORMAL;
            if (mLoadMoreViewUpdater != null) {
                View view = mLoadMoreViewUpdater.update(getContext(), STATUE_NORMAL);
                View v = findViewById(R.id.mListViewLoadMoreFooter);
                if (v == null) {
                    addFooterView(view, null, false);
                } else {
                    removeFooterView(v);
                    addFooterView(view, null, false);
                }
            }
        } else {
            statue = STATUE_LOAD_DISABLE;
            if (mLoadMoreViewUpdater != null) {
                mLoadMoreViewUpdater.update(getContext(), STATUE_LOAD_DISABLE);
                View v = findViewById(R.id.mListViewLoadMoreFooter);
                if (v != null) {
                    removeFooterView(v);
                }
            }
        }
    }

    public void setLoadMoreViewUpdater(LoadMoreViewUpdater mLoadMoreViewUpdater) {
        this.mLoadMoreViewUpdater = mLoadMoreViewUpdater;
        // Re-applies the current enabled or disabled state, so the new updater's view takes the
        // footer's place.
        setLoadMoreEnable(statue == STATUE_LOAD_DISABLE ? false : true);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        this.mOnScrollListener = l;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener l) {
        this.mOnLoadMoreListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mListViewHeight > mScreenHeight) {
            return super.onTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface LoadMoreViewUpdater {
        View update(Context context, int statue);
    }
}
