package com.norberex.ly.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The main screen's tab bar: the support library's FragmentTabHost. MainActivity gives its tabs
 * placeholder Fragment classes only and shows its own fragments with switchSupportFragment. The
 * container passed to setup must lie inside this view.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
