/*
 * Draws a red arrow in a square text view and turns it toward a destination, using the origin, the
 * destination and the first sensor value. The arrow path and the view size are fixed in the
 * constructor from the multiplier. onDraw moves to the centre and rotates before drawing. The
 * setters do not invalidate, so new values appear only on the next redraw.
 */
package com.norberex.ly.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.AppCompatTextView;

import com.norberex.ly.utils.Util;

public class CompassView extends AppCompatTextView {
    private Context ctx;
    private Paint mPaint = new Paint();
    private Path mPath = new Path();
    private boolean mAnimate;

    private int screenOrientation;
    private String lat1;
    private String lng1;
    private double lat2;
    private double lng2;
    private float[] mValues;

    private int theMultiplier;

    /**
     * With multiplier 2, the arrow's tip is at y -10, its rear corners at x ±8, y 10, and its
     * notch at y 8, in the units given to Util.toPx; the view is 31 units square.
     */
    public CompassView(Context context, int multiplier) {
        super(context);
        ctx = context;
        theMultiplier = multiplier;


        //指向上方的箭头
        mPath.moveTo(0, Util.toPx(ctx, -5 * theMultiplier));
        mPath.lineTo(Util.toPx(ctx, -4 * theMultiplier), Util.toPx(ctx, 5 * theMultiplier));
        mPath.lineTo(0, Util.toPx(ctx, 4 * theMultiplier));
        mPath.lineTo(Util.toPx(ctx, +4 * theMultiplier), Util.toPx(ctx, 5 * theMultiplier));
        mPath.close();

        super.setHeight(Util.toPx(ctx, 14 * theMultiplier + 3));
        super.setWidth(Util.toPx(ctx, 14 * theMultiplier + 3));

        // Orientation is read once here and is not refreshed later.
        screenOrientation = ctx.getResources().getConfiguration().orientation;
    }


    public void setDestination(double lat, double lng) {
        this.lat2 = lat;
        this.lng2 = lng;
    }

    public void setOrigin(String lat, String lng) {
        this.lat1 = lat;
        this.lng1 = lng;
    }

    public void setSensorValues(float[] values) {
        this.mValues = values;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint p = mPaint;
        p.setAntiAlias(true);
        p.setColor(Color.RED);
        p.setStyle(Paint.Style.FILL);

        int cx = Util.toPx(ctx, 7 * theMultiplier + 3);
        int cy = Util.toPx(ctx, 7 * theMultiplier + 3);

        canvas.translate(cx, cy);

        if (mValues != null) {
            float angle = Util.calculateBearing(lat2, lng2, lat1, lng1);
            float rotation = -mValues[0];
            // The angle is the bearing from Util.calculateBearing minus the first sensor value.
            // For a bearing of 30 and a value of 10, the rotation is 20 in portrait and -70 in
            // landscape; other orientations get no rotation.
            float theAngle = angle + rotation;
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {

                canvas.rotate(theAngle);
            } else if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                canvas.rotate(theAngle - 90);
            }
        }

        canvas.drawPath(mPath, mPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        mAnimate = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        mAnimate = false;
        super.onDetachedFromWindow();
    }

}
