package com.norberex.ly.ui.adapter.base;

import android.view.View;
import android.widget.TextView;

import com.dalvanix.framework.common.ViewHolder;

/**
 * Row holder of CommonAdapter: the framework ViewHolder (child views cached on the row) with the
 * setters the rows use.
 */
public class BaseViewHolder extends ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void setViewText(int viewId, String text) {
        this.<TextView>get(viewId).setText(text);
    }
}
