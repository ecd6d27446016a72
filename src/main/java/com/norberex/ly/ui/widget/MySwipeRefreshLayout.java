/*
 * Adds no behaviour to the support library's SwipeRefreshLayout; the two-argument constructor is
 * the one layout inflation calls when the view is declared in XML.
 */
package com.norberex.ly.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around the book lists.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
