/*
 * Abstract ListView adapter that adds its initial items in the constructor; for each row it reuses
 * or inflates the layout and passes a holder to convert. The context argument is not used.
 */
package com.norberex.ly.ui.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.dalvanix.framework.common.BasicAdapter;

import java.util.List;

/**
 * ListView adapter over the framework BasicAdapter: every row is inflated from one layout and
 * filled in convert.
 */
public abstract class CommonAdapter<T> extends BasicAdapter<T> {

    private final int layoutId;

    public CommonAdapter(Context context, List<T> datas, int layoutId) {
        this.layoutId = layoutId;
        addAll(datas);
    }

    @Override
    public View buildView(int position, View convertView, ViewGroup parent, T data) {
        // A recycled row is reused as it is; only a new row is inflated from layoutId.
        if (convertView == null) {
            convertView = inflater(parent, layoutId);
        }
        // Every call wraps the row in a new holder, so convert must set each view again, since a
        // recycled row keeps the values of its last item.
        convert(new BaseViewHolder(convertView), data, position);
        return convertView;
    }

    public abstract void convert(BaseViewHolder holder, T item, int position);
}
