/*
 * Supplies the footer view for AutoLoadListView, showing either a loading area or a no-more-data
 * area according to a status code.
 */
package com.norberex.ly.ui.widget;

import android.content.Context;
import android.view.View;

import com.norberex.ly.R;

public class CustomLoadMoreViewUpdate implements AutoLoadListView.LoadMoreViewUpdater {

    private View footView;

    // 重写一个布局文件，以便实现自定义功能。
    @Override
    public View update(Context ctx, int statue) {
        // The footer is inflated once and reused, so every call returns the same view with updated
        // visibility.
        if (footView == null) {
            footView = View.inflate(ctx, R.layout.foot_load_more, null);
        }
        View mLoadingContainer = footView.findViewById(R.id.mLoadingContainer);
        View mHaveNoMoreContainer = footView.findViewById(R.id.mHaveNoMoreContainer);

        // Codes 0 and 1 both show loading and 2 shows the no-more area; any other value returns
        // the footer unchanged.
        switch (statue) {
            case 0: {
                mLoadingContainer.setVisibility(View.VISIBLE);
                mHaveNoMoreContainer.setVisibility(View.GONE);
                break;
            }
            case 1: {
                mLoadingContainer.setVisibility(View.VISIBLE);
                mHaveNoMoreContainer.setVisibility(View.GONE);
                break;
            }
            case 2: {
                mLoadingContainer.setVisibility(View.GONE);
                mHaveNoMoreContainer.setVisibility(View.VISIBLE);
                break;
            }
        }

        return footView;
    }

}
