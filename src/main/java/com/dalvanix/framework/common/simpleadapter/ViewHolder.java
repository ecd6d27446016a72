/*
 * Caches the child views of a row so that repeated lookups skip findViewById: each row keeps a
 * SparseArray from view id to child view. The array is stored as a tag under a fixed key and
 * filled the first time each id is requested.
 */
package com.dalvanix.framework.common.simpleadapter;

import android.util.SparseArray;
import android.view.View;

import com.dalvanix.framework.R;

public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag(R.id.ViewHolderTagKey);
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(R.id.ViewHolderTagKey, viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
