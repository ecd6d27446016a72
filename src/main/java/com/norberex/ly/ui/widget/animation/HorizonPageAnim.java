package com.norberex.ly.ui.widget.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Base of the reader's sideways page turns. A swipe to the left, or a tap on the right half,
 * turns forward; a swipe to the right, or a tap on the left half, turns back. A swipe that ends
 * on the wrong side of where it began is cancelled.
 * <p>
 * Two page bitmaps: mCurBitmap holds the page the turn starts from, mNextBitmap the page it goes
 * to. When no turn is under way the page shown is mNextBitmap, or mCurBitmap if the last turn was
 * cancelled (see getCurPageBitmap).
 */
public abstract class HorizonPageAnim {

    /**
     * Asked for the page to turn to: hasPrev/hasNext move to it and draw it into getNextBitmap(),
     * or return false when there is none. pageCancel undoes the last move.
     */
    public interface OnPageChangeListener {
        boolean hasPrev();

        boolean hasNext();

        void pageCancel();
    }

    protected Bitmap mCurBitmap;
    protected Bitmap mNextBitmap;
    /** The turn under way, or the last one, was cancelled. */
    protected boolean isCancel;

    private final View mView;
    private final OnPageChangeListener mListener;
    private final int mViewWidth;
    private final int mTouchSlop;
    private float mStartX;
    private boolean isNext;
    private boolean isMove;
    private boolean isRunning;
    private boolean noPage;

    public HorizonPageAnim(int w, int h, View view, OnPageChangeListener listener) {
        mViewWidth = w;
        mView = view;
        mListener = listener;
        mTouchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        mCurBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        mNextBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    }

    /** The page shown while no turn is under way: draw into it to redraw the page in place. */
    public Bitmap getCurPageBitmap() {
        return isCancel ? mCurBitmap : mNextBitmap;
    }

    /** The page a turn goes to. */
    public Bitmap getNextBitmap() {
        return mNextBitmap;
    }

    public void draw(Canvas canvas) {
        if (isRunning) {
            drawMove(canvas);
        } else {
            drawStatic(canvas);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = x;
                isMove = false;
                noPage = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (noPage) {
                    break;
                }
                if (!isMove) {
                    if (Math.abs(x - mStartX) < mTouchSlop) {
                        break;
                    }
                    isMove = true;
                    if (!startTurn(x < mStartX)) {
                        break;
                    }
                }
                mView.invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (noPage) {
                    break;
                }
                if (!isMove) {
                    if (!startTurn(x > mViewWidth / 2f)) {
                        break;
                    }
                } else {
                    isCancel = isNext ? x > mStartX : x < mStartX;
                }
                startAnim();
                isRunning = false;
                if (isCancel) {
                    mListener.pageCancel();
                }
                mView.invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the page shown into mCurBitmap and asks the listener for the page to turn to; with no
     * such page the turn ends at once and the page shown stays.
     */
    private boolean startTurn(boolean next) {
        if (!isCancel) {
            Bitmap shown = mNextBitmap;
            mNextBitmap = mCurBitmap;
            mCurBitmap = shown;
        }
        isCancel = false;
        isNext = next;
        if (!(next ? mListener.hasNext() : mListener.hasPrev())) {
            isCancel = true;
            noPage = true;
            mView.invalidate();
            return false;
        }
        isRunning = true;
        return true;
    }

    /** Draws the page shown while no turn is under way. */
    public abstract void drawStatic(Canvas canvas);

    /** Draws a turn under way, from mCurBitmap to mNextBitmap. */
    public abstract void drawMove(Canvas canvas);

    /** Runs the turn to its end (or back, if isCancel) once the finger is lifted. */
    public abstract void startAnim();
}
