/*
 * Shows a horizontal row of ImageViews, one per page, where the selected page uses the second
 * image resource and the others use the first. setCount rebuilds the row, and setCurrentIndex
 * swaps images on the existing views. The image, size and margin setters store their values and,
 * once views exist, rebuild the row so the change takes effect. Called before setCount, they only
 * prepare the values it will use. With a count of 1 or less, no indicators are shown.
 */
package com.norberex.ly.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.LinkedList;

/**
 * 分页指示器
 *
 */
public class PagedIndicatorView extends LinearLayout {

    /**
     * Drawable resource ids: index 0 for unselected pages, index 1 for the selected one. Both are
     * 0 until setIndicator is called.
     */
    private int[] indicator = new int[2];
    /**
     * Both params objects stay MATCH_PARENT in each dimension until the size setters run, and the
     * same instance is handed to every view added with it.
     */
    private LinearLayout.LayoutParams indicatorNormalLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    private LinearLayout.LayoutParams indicatorSelectedLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    private LinkedList<ImageView> indicatorViews = new LinkedList<>();
    private int count = 0;
    private int selectedIndex = 0;

    public PagedIndicatorView(Context context) {
        super(context);

        init();
    }

    public PagedIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    public void setIndicator(int normal, int selected) {
        indicator[0] = normal;
        indicator[1] = selected;

        if (indicatorViews.size() > 0) {
            initIndicatorViews();
        }
    }

    public void setIndicatorSize(int width, int height) {
        indicatorNormalLayoutParams.width = width;
        indicatorNormalLayoutParams.height = height;

        if (indicatorViews.size() > 0) {
            initIndicatorViews();
        }
    }

    public void setIndicatorSelectedSize(int width, int height) {
        indicatorSelectedLayoutParams.width = width;
        indicatorSelectedLayoutParams.height = height;

        if (indicatorViews.size() > 0) {
            initIndicatorViews();
        }
    }

    /**
     * Margins apply to both kinds of indicator alike.
     */
    public void setIndicatorItemMargin(int marginLeft, int marginTop, int marginRight, int marginBottom) {
        indicatorNormalLayoutParams.leftMargin = marginLeft;
        indicatorNormalLayoutParams.topMargin = marginTop;
        indicatorNormalLayoutParams.rightMargin = marginRight;
        indicatorNormalLayoutParams.bottomMargin = marginBottom;

        indicatorSelectedLayoutParams.leftMargin = marginLeft;
        indicatorSelectedLayoutParams.topMargin = marginTop;
        indicatorSelectedLayoutParams.rightMargin = marginRight;
        indicatorSelectedLayoutParams.bottomMargin = marginBottom;

        if (indicatorViews.size() > 0) {
            initIndicatorViews();
        }
    }

    /**
     * Any count of 1 or less clears the row, so a single page shows no indicator.
     */
    public void setCount(int count) {
        this.count = count;

        if (count > 1) {
            removeAllViews();

            initIndicatorViews();
        } else {
            removeAllViews();
        }
    }

    public int getCount() {
        return count;
    }

    /**
     * Clamps to the range 0..count-1: with count 3, index 5 becomes 2 and -1 becomes 0. Only
     * images change here; each view keeps the layout params it got at the last rebuild.
     */
    public void setCurrentIndex(int index) {
        if (index > count - 1) {
            index = count - 1;
        } else if (index < 0) {
            index = 0;
        }

        selectedIndex = index;

        // Before any rebuild there are no views to update, but the index is still stored for the
        // next one.
        if (indicatorViews.size() == 0) {
            return;
        }

        for (int i = 0; i < count; i++) {
            ImageView view = indicatorViews.get(i);
            if (i == selectedIndex) {
                view.setImageResource(indicator[1]);
            } else {
                view.setImageResource(indicator[0]);
            }
        }
    }

    private void initIndicatorViews() {
        // The list is cleared, so every indicator is a new ImageView; existing children are
        // removed first so old indicators are not left beside the new ones.
        removeAllViews();
        indicatorViews.clear();

        for (int i = 0; i < count; i++) {
            ImageView view;
            if (i < indicatorViews.size()) {
                view = indicatorViews.get(i);
            } else {
                view = new ImageView(getContext());
                indicatorViews.add(view);
            }

            // The view at selectedIndex gets the selected image and the selected size params.
            if (i == selectedIndex) {
                view.setImageResource(indicator[1]);
                if (view.getParent() == null) {
                    addView(view, indicatorSelectedLayoutParams);
                }
            } else {
                view.setImageResource(indicator[0]);
                if (view.getParent() == null) {
                    addView(view, indicatorNormalLayoutParams);
                }
            }
        }
    }
}
