/*
 * ViewPager transformer that scales and fades each page by its distance from the centre.
 */
package com.norberex.ly.ui.transformers;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ZoomOutPageTransformer
 * <p>
 * ViewPager的变化动画：
 * 中间的Page变成Max，左右的变小
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    public final float MAX_SCALE = 1.0f;
    public final float MIN_SCALE = 0.8f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            position = -1;
        } else if (position > 1) {
            position = 1;
        }

        // Position is clamped to -1..1, so scale and alpha fall linearly from 1.0 at the centre to
        // 0.8 one page away; at position -0.5, tempScale is 0.5 and the scale is 0.9.
        float tempScale = position < 0 ? 1 + position : 1 - position;
        float slope = (MAX_SCALE - MIN_SCALE) / 1;
        float scaleValue = MIN_SCALE + tempScale * slope;

        view.setScaleX(scaleValue);
        view.setScaleY(scaleValue);
        view.setAlpha(scaleValue);
    }
}
