/*
 * A page-turn animation with no motion. While drawing, it shows the current page bitmap if the
 * turn was cancelled and the next page bitmap otherwise. startAnim does nothing, so the page
 * switches at once.
 */
package com.norberex.ly.ui.widget.animation;

import android.graphics.Canvas;
import android.view.View;

public class NonePageAnim extends HorizonPageAnim {

    public NonePageAnim(int w, int h, View view, OnPageChangeListener listener) {
        super(w, h, view, listener);
    }

    @Override
    public void drawStatic(Canvas canvas) {
        // The inherited isCancel flag picks the page that stays on screen. drawMove uses the same
        // rule, so dragging never shows a partial page.
        if (isCancel) {
            canvas.drawBitmap(mCurBitmap, 0, 0, null);
        } else {
            canvas.drawBitmap(mNextBitmap, 0, 0, null);
        }
    }

    @Override
    public void drawMove(Canvas canvas) {
        if (isCancel) {
            canvas.drawBitmap(mCurBitmap, 0, 0, null);
        } else {
            canvas.drawBitmap(mNextBitmap, 0, 0, null);
        }
    }

    @Override
    public void startAnim() {
        // 没有动画效果
    }
}
