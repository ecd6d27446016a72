package com.norberex.ly.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.bigkoo.convenientbanner.view.RefreshViewPager;

import java.util.Collections;
import java.util.List;

/**
 * 轮播图: one page per item, made by the holder the creator hands out. startTurning moves to the
 * next page at a fixed interval and wraps from the last page to the first; a touch pauses it.
 */
public class ConvenientBanner extends FrameLayout {

    private final RefreshViewPager mViewPager;
    private List<?> mDatas = Collections.emptyList();
    private CBViewHolderCreator<? extends Holder<?>> mCreator;
    private OnItemClickListener mOnItemClickListener;
    private long mTurningTime;
    private boolean mTurning;

    private final Runnable mTurnTask = new Runnable() {
        @Override
        public void run() {
            if (mDatas.size() > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mDatas.size());
            }
            postDelayed(this, mTurningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new RefreshViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the pages, one per item, and shows the first.
     */
    public <T> void setPages(CBViewHolderCreator<? extends Holder<T>> creator, List<T> datas) {
        mCreator = creator;
        mDatas = datas == null ? Collections.emptyList() : datas;
        mViewPager.setAdapter(new BannerPageAdapter());
    }

    @SuppressWarnings("unchecked")
    public <T> T getItem(int position) {
        return (T) mDatas.get(position);
    }

    public boolean isEmpty() {
        return mDatas.isEmpty();
    }

    public RefreshViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * Turns to the next page every turningTime milliseconds.
     */
    public void startTurning(long turningTime) {
        removeCallbacks(mTurnTask);
        mTurningTime = turningTime;
        mTurning = true;
        postDelayed(mTurnTask, turningTime);
    }

    @SuppressWarnings("deprecation")
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mViewPager.setOnPageChangeListener(listener);
    }

    /**
     * The listener gets the position of the tapped item in the list handed to setPages.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mTurning) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                removeCallbacks(mTurnTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                removeCallbacks(mTurnTask);
                postDelayed(mTurnTask, mTurningTime);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mTurning) {
            removeCallbacks(mTurnTask);
            postDelayed(mTurnTask, mTurningTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurnTask);
        super.onDetachedFromWindow();
    }

    private class BannerPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        @SuppressWarnings("unchecked")
        public Object instantiateItem(ViewGroup container, final int position) {
            Holder<Object> holder = (Holder<Object>) mCreator.createHolder();
            // Holders may give their view RelativeLayout params (MyCBViewHolderCreator does), so
            // each page is a RelativeLayout. The view is filled right after it is made, since a
            // creator may hand the same holder to every page.
            RelativeLayout page = new RelativeLayout(container.getContext());
            page.addView(holder.createView(container.getContext()),
                    new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            holder.UpdateUI(container.getContext(), position, mDatas.get(position));
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(position);
                    }
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
