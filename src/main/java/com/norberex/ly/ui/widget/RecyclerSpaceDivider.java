package com.norberex.ly.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a gap of the given size (px) and colour below each item and, in a grid, between columns;
 * the columns stay equally wide.
 */
public class RecyclerSpaceDivider extends RecyclerView.ItemDecoration {

    private final int space;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    public RecyclerSpaceDivider(int space, int color) {
        this.space = space;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, space);
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int first = lp.getSpanIndex();
            int last = first + lp.getSpanSize() - 1;
            // Each column gives up the same width: the first keeps its left edge, the last its
            // right edge, and the gaps between them are all `space` wide.
            outRect.left = first * space / spanCount;
            outRect.right = space - (last + 1) * space / spanCount;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (space <= 0) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            int left = child.getLeft();
            int top = child.getTop();
            int right = child.getRight();
            int bottom = child.getBottom();
            c.drawRect(bounds.left, top, left, bottom, paint);
            c.drawRect(right, top, bounds.right, bottom, paint);
            c.drawRect(bounds.left, bottom, bounds.right, bounds.bottom, paint);
        }
    }
}
