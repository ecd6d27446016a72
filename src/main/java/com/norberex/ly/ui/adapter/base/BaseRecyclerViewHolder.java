/*
 * Generic RecyclerView holder that inflates its row from a layout resource and gives subclasses an
 * empty bindData hook to fill each item; viewType is accepted but not used.
 */
package com.norberex.ly.ui.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseRecyclerViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseRecyclerViewHolder(int res, ViewGroup parent, int viewType) {
        super(inflateView(res, parent));
    }

    private static View inflateView(int res, ViewGroup parent) {
        // Passing false for attachToRoot leaves attaching to RecyclerView, while the parent still
        // supplies the layout params.
        return ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(res, parent, false);
    }


    public void bindData(T t, int position) {

    }


}
