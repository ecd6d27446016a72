// Stand-in for AutoLayout (com.zhy.autolayout), not served by any registry: scales sizes given in pixels of a 750 x 1334 design to the screen.
package com.zhy.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.autolayout.config.AutoLayoutConifg;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public class AutoUtils {

    // The design the code's sizes are given in: 750 px wide (its 750:500 and 750:430 image
    // ratios, the 204 x 138 logos), 1334 px high.
    private static final int DESIGN_WIDTH = 750;
    private static final int DESIGN_HEIGHT = 1334;

    /** Views already scaled, so a view reached twice (container, activity, fragment) is scaled once. */
    private static final Set<View> SCALED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public static int getPercentWidthSize(int designSize) {
        return designSize * AutoLayoutConifg.getInstance().getScreenWidth() / DESIGN_WIDTH;
    }

    public static int getPercentHeightSize(int designSize) {
        return designSize * AutoLayoutConifg.getInstance().getScreenHeight() / DESIGN_HEIGHT;
    }

    /** Scales the view and everything under it: sizes, margins, padding and text size. */
    public static void autoSize(View view) {
        if (SCALED.add(view)) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            if (lp != null) {
                if (lp.width > 0) lp.width = getPercentWidthSize(lp.width);
                if (lp.height > 0) lp.height = getPercentHeightSize(lp.height);
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) lp;
                    mlp.setMargins(getPercentWidthSize(mlp.leftMargin), getPercentHeightSize(mlp.topMargin),
                            getPercentWidthSize(mlp.rightMargin), getPercentHeightSize(mlp.bottomMargin));
                }
                view.setLayoutParams(lp);
            }
            view.setPadding(getPercentWidthSize(view.getPaddingLeft()), getPercentHeightSize(view.getPaddingTop()),
                    getPercentWidthSize(view.getPaddingRight()), getPercentHeightSize(view.getPaddingBottom()));
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPercentWidthSize(Math.round(tv.getTextSize())));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                autoSize(group.getChildAt(i));
            }
        }
    }
}
