/*
 * All gesture state lives in onTouchEvent. mLastY holds the previous raw Y, or -1 between
 * gestures. The header row's layout height records how far the user has pulled down, and
 * mPullUpDistance sums upward travel at the list's end. On release or cancel, both are compared
 * with mTriggerHeight and then reset, so one gesture calls onRefresh and loadMore at most once
 * each.
 */
package com.sysarel.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. Pulling down at the top opens a header, and
 * releasing it once it is taller than the trigger height calls onRefresh. Pulling up at the end of
 * the list by that height, or tapping the footer, calls onLoadMore. The header and footer are
 * list rows built here, so positions given to item listeners count the header.
 */
public class XListView extends ListView {

    /**
     * Finger travel per pixel of header growth, so the header follows the finger at half speed.
     */
    private static final float PULL_RATIO = 2f;

    private final TextView mHeaderView;
    private final TextView mFooterView;
    /**
     * 60 dp in pixels, e.g. 180 px at density 3.0; it is the release threshold for both pulls and
     * the footer's height.
     */
    private final int mTriggerHeight;

    private IXListViewListener mListViewListener;
    private boolean mPullRefreshEnable = true;
    private boolean mPullLoadEnable = true;
    /**
     * -1 marks no gesture yet, so a move that arrives without a down first takes its own Y as the
     * start.
     */
    private float mLastY = -1;
    private float mPullUpDistance;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTriggerHeight = (int) (60 * getResources().getDisplayMetrics().density);

        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // The header is not selectable and takes no space until pulled, but it still counts as
        // position 0.
        addHeaderView(mHeaderView, null, false);

        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        mFooterView.setText("查看更多");
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mTriggerHeight));
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        addFooterView(mFooterView, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListViewListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefreshEnable = enable;
        if (!enable) {
            // Also closes a header that is open mid-pull.
            setRowHeight(mHeaderView, 0);
        }
    }

    /**
     * The footer shows only while load-more is enabled.
     */
    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        setRowHeight(mFooterView, enable ? mTriggerHeight : 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int headerHeight = mHeaderView.getLayoutParams().height;
                // The header takes the move only while the header row is visible and either it is
                // already open or the finger moves down, so pushing up closes an open header
                // before the list scrolls.
                if (mPullRefreshEnable && getFirstVisiblePosition() == 0 && (headerHeight > 0 || deltaY > 0)) {
                    int step = (int) (deltaY / PULL_RATIO);
                    // The header grows by half the travel, truncated, and the leftover finger
                    // pixels stay in mLastY; e.g. deltaY 7 gives step 3 and moves mLastY back 1
                    // px, so the next delta includes that pixel.
                    mLastY -= deltaY - step * PULL_RATIO;
                    // Clamped so pushing up past closed gives 0, not a negative height.
                    headerHeight = Math.max(0, headerHeight + step);
                    setRowHeight(mHeaderView, headerHeight);
                    mHeaderView.setText(headerHeight >= mTriggerHeight ? "松开刷新" : "下拉刷新");
                    setSelection(0);
                    // Once the pull, in finger pixels, passes the touch slop, ListView gets a
                    // cancel so it drops its own scroll or item press; with a 24 px slop this
                    // happens when the header exceeds 12 px.
                    if (headerHeight * PULL_RATIO > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Not calling super keeps the list from scrolling on this move.
                    return true;
                } else if (mPullLoadEnable && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    mPullUpDistance -= deltaY;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // The header's height at release decides, not the greatest height reached during
                // the pull.
                if (mHeaderView.getLayoutParams().height >= mTriggerHeight && mListViewListener != null) {
                    mListViewListener.onRefresh();
                }
                // E.g. with a 180 px trigger, 200 px of upward travel calls loadMore, which also
                // checks mPullLoadEnable and the listener.
                if (mPullUpDistance >= mTriggerHeight) {
                    loadMore();
                }
                // The header closes at release even after onRefresh, with no animation.
                setRowHeight(mHeaderView, 0);
                mPullUpDistance = 0;
                break;
        }
        // Down, up, cancel and any move the header did not take reach ListView, so scrolling and
        // clicks still work.
        return super.onTouchEvent(ev);
    }

    private void loadMore() {
        // Footer taps and pull-up both arrive here, so disabling load-more silences both.
        if (mPullLoadEnable && mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    /**
     * setLayoutParams makes the new height take effect on the next layout.
     */
    private static void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        lp.height = height;
        row.setLayoutParams(lp);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
