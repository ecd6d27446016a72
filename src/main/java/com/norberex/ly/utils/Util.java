/*
 * Static helpers for rotating and scaling bitmaps, computing the bearing between two coordinates
 * and converting dp to pixels. Static fields also hold a custom location shared across callers.
 */
package com.norberex.ly.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

public class Util {
    public static String customLocationName;
    public static double customLat = 0.0;
    public static double customLng = 0.0;
    public static boolean isCustomLocation = false;

    /**
     * 旋转bitmap
     */
    public static Bitmap rotateBitmap(Bitmap original, int rotateDegrees) {
        Bitmap result;
        // Zero degrees or a null bitmap returns the input as is; otherwise the input is recycled
        // after rotation, so callers must use only the returned bitmap. A 200x100 bitmap turned 90
        // degrees comes back 100x200.
        if (rotateDegrees == 0 || original == null) {
            result = original;
        } else {
            Matrix matrix = new Matrix();
            matrix.setRotate(rotateDegrees, (float) original.getWidth() / 2, (float) original.getHeight() / 2);
            result = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
            if (original != null) {
                original.recycle();
            }
        }
        return result;
    }

    /**
     * 等比例缩放bitmap
     */
    public static Bitmap resizeImage(Bitmap mBitmap, int tw, int th, int rotateDegrees) {
        Bitmap resizedBitmap;

        int w = mBitmap.getWidth(); // 得到图片的宽，高

        int h = mBitmap.getHeight();

        float wZoom = (float) tw / w;

        float hZoom = (float) th / h;

        // The larger ratio is used so the result covers the target box: 400x200 into 100x100 gives
        // ratios 0.25 and 0.5, so the scale is 0.5 and the result is 200x100 before rotation.
        float tZoom = wZoom > hZoom ? wZoom : hZoom;

        // Matrix 缩放图片
        Matrix matrix = new Matrix();

        matrix.postScale(tZoom, tZoom);

        matrix.postRotate(rotateDegrees);

        resizedBitmap = Bitmap.createBitmap(mBitmap, 0, 0, w, h, matrix, true);

        int nw = resizedBitmap.getWidth();
        int nh = resizedBitmap.getHeight();

        Bitmap.createBitmap(resizedBitmap, 0, 0, tw,
                th, null, true);

        return resizedBitmap;
    }

    /**
     * 算出商家与用户形成的夹角角度（顺时针方向，正北为0度）
     */
    public static float calculateBearing(double myLat, double myLng, String merchantLat, String merchantLng) {
        // Empty merchant coordinates count as 0; text that isn't a number throws
        // NumberFormatException.
        double a = TextUtils.isEmpty(merchantLat) ? 0f : Double.parseDouble(merchantLat);
        double b = TextUtils.isEmpty(merchantLng) ? 0f : Double.parseDouble(merchantLng);
        double aa = myLat * Math.PI / (double) 180;
        double ba = myLng * Math.PI / (double) 180;
        double ab = a * Math.PI / (double) 180;
        double bb = b * Math.PI / (double) 180;
        double bearing = Math.atan2(Math.cos(ab) * Math.sin(bb - ba), Math.cos(aa) * Math.sin(ab) - Math.sin(aa) * Math.cos(ab) * Math.cos(bb - ba));
        // atan2 yields -180 to 180 degrees, so due west comes out as -90. With me at (0,0) and the
        // merchant at (0,1), the result is 90, due east.
        bearing = bearing * 180 / Math.PI;
        return (float) bearing;
    }

    public static int toPx(Context ctx, int dpValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        // The cast truncates: 3dp at density 1.5 gives 4.5, returned as 4.
        return (int) (dpValue * scale);
    }
}
