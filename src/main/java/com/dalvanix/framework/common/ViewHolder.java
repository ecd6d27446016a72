/*
 * Wraps a RecyclerView row, caches child views looked up by id, and carries the row's click
 * listener. The cache is stored as a tag on the row view, so a new holder built around the same
 * view reuses the existing cache.
 */
package com.dalvanix.framework.common;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.dalvanix.framework.R;

public class ViewHolder extends RecyclerView.ViewHolder {
    private SparseArray<View> viewHolder;
    private BasicRecyclerAdapter.OnItemClickListener listener;

    public ViewHolder(View itemView) {
        super(itemView);
        Object tag = itemView.getTag(R.id.ViewHolderTagKey);
        if (tag == null) {
            viewHolder = new SparseArray<>();
            itemView.setTag(R.id.ViewHolderTagKey, viewHolder);
        } else {
            this.viewHolder = (SparseArray) tag;
        }
    }

    public View getItemView() {
        return itemView;
    }

    public BasicRecyclerAdapter.OnItemClickListener getOnItemClickListener() {
        return listener;
    }

    /**
     * A null listener is ignored, leaving any earlier listener and position in place.
     */
    public void setOnItemClickListener(BasicRecyclerAdapter.OnItemClickListener listener, int position) {
        if (listener != null) {
            this.listener = listener;
            this.listener.set(itemView, position);
            itemView.setOnClickListener(listener);
        }
    }

    public Context getContext() {
        return itemView.getContext();
    }

    public <T extends View> T get(int id) {
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = itemView.findViewById(id);
            // A null lookup result is stored too, so a missing id is searched again on the next
            // call.
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
