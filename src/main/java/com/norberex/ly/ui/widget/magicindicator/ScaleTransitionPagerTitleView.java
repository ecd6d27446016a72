/*
 * The title's scale moves linearly between MIN_SCALE and 1 on both axes as the navigator reports
 * how far a page has come in or gone out; selection snaps it to full size and deselection snaps it
 * back to MIN_SCALE.
 */
package com.norberex.ly.ui.widget.magicindicator;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * Navigator title that, besides blending its colour, grows to full size as its page comes in and
 * shrinks as it leaves.
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {

    private static final float MIN_SCALE = 0.8f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
        // Starts small, so a title that gets no callbacks yet already looks unselected.
        setScale(MIN_SCALE);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // With enterPercent 0.5 the scale is 0.8 + 0.2 × 0.5 = 0.9, reaching 1 at 100%.
        setScale(MIN_SCALE + (1 - MIN_SCALE) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        // With leavePercent 0.25 the scale is 1 - 0.2 × 0.25 = 0.95, reaching 0.8 when fully gone.
        setScale(1 - (1 - MIN_SCALE) * leavePercent);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setScale(1);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setScale(MIN_SCALE);
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }
}
