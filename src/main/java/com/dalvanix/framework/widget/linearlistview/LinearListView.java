/*
 * Renders a ListAdapter's rows as plain children of a LinearLayout. setAdapter moves the single
 * data observer to the new adapter and rebuilds the rows, and any later change or invalidation the
 * adapter reports rebuilds every row again through setupChildren. Clicks on a row go to the
 * listener set at the moment of the click.
 */
package com.dalvanix.framework.widget.linearlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A LinearLayout that shows every row of a ListAdapter as a child, without scrolling or
 * recycling; the rows are built again whenever the adapter reports a change.
 */
public class LinearListView extends LinearLayout {

    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            setupChildren();
        }

        @Override
        public void onInvalidated() {
            setupChildren();
        }
    };

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows run vertically unless the layout sets an orientation.
        if (attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setAdapter(ListAdapter adapter) {
        // The observer is removed from the old adapter first; otherwise changes in an adapter no
        // longer shown would still rebuild these rows.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        setupChildren();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void setupChildren() {
        // Each rebuild starts from an empty layout, and getView gets no view to reuse, so every
        // row is created again.
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            // The final copy lets each click listener keep the row's own index.
            final int position = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        // The item id is read from whichever adapter is set when the click
                        // happens.
                        mOnItemClickListener.onItemClick(LinearListView.this, v, position, mAdapter.getItemId(position));
                    }
                }
            });
            addView(child);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, long id);
    }
}
