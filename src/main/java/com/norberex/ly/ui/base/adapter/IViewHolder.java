/*
 * Per-row contract: build the view, cache its children, then bind items with their position and
 * handle clicks.
 */
package com.norberex.ly.ui.base.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface IViewHolder<T> {
    View createItemView(ViewGroup parent);

    void initView();

    void onBind(T value, int pos);

    void onClick();
}
