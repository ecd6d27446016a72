// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), not served by any registry: a horizontal RecyclerView that
// snaps one item to the centre, reports the centred item and lets a transformer shape items by their distance from the centre.
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

public class DiscreteScrollView extends RecyclerView {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private DiscreteScrollItemTransformer transformer;
    private OnItemChangedListener<? super ViewHolder> listener;
    private int currentItem = -1;
    private int offscreenItems;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            protected int getExtraLayoutSpace(State state) {
                // Lays out this many items beyond each visible edge.
                return getChildCount() == 0 ? 0 : offscreenItems * getChildAt(0).getWidth();
            }
        });
        snapHelper.attachToRecyclerView(this);
    }

    public void setOffscreenItems(int items) {
        offscreenItems = items;
        requestLayout();
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        transformItems();
    }

    public void setOnItemChangedListener(OnItemChangedListener<? super ViewHolder> listener) {
        this.listener = listener;
    }

    /** The adapter position of the centred item; -1 before any item is laid out. */
    public int getCurrentItem() {
        return currentItem;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getChildCount() > 0) {
            // Padding of half the free width lets the first and last items reach the centre too.
            final int pad = Math.max(0, (getWidth() - getChildAt(0).getWidth()) / 2);
            if (pad != getPaddingLeft() || pad != getPaddingRight()) {
                // After this pass: a layout asked for from within it would be lost.
                post(new Runnable() {
                    @Override
                    public void run() {
                        setClipToPadding(false);
                        setPadding(pad, getPaddingTop(), pad, getPaddingBottom());
                        // Laid out again from the padding, the current item sits in the centre.
                        scrollToPosition(Math.max(0, currentItem));
                    }
                });
            }
        }
        if (getScrollState() == SCROLL_STATE_IDLE) {
            updateCurrentItem(false);
        }
        transformItems();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        transformItems();
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == SCROLL_STATE_IDLE) {
            updateCurrentItem(true);
        }
    }

    private void updateCurrentItem(boolean notify) {
        View centred = snapHelper.findSnapView(getLayoutManager());
        int position = centred == null ? -1 : getChildAdapterPosition(centred);
        if (position != currentItem) {
            currentItem = position;
            if (notify && listener != null && centred != null) {
                listener.onCurrentItemChanged(getChildViewHolder(centred), position);
            }
        }
    }

    private void transformItems() {
        if (transformer == null) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getWidth() == 0) {
                continue;
            }
            float position = ((child.getLeft() + child.getRight()) / 2f - centre) / child.getWidth();
            transformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
        }
    }

    public interface OnItemChangedListener<T extends ViewHolder> {

        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }
}
