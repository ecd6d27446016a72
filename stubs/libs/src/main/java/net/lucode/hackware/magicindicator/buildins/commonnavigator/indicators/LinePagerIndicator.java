// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), not served by any registry: a line under the current title,
// edge to edge, sliding and blending its colour with the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    /** The line spans its title's full width. */
    public static final int MODE_MATCH_EDGE = 0;

    private int mode = MODE_MATCH_EDGE;
    private int[] colors = {0xFFFFFFFF};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private List<Rect> positions = new ArrayList<>();
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Colours by page, repeating. */
    public void setColors(int... colors) {
        this.colors = colors;
    }

    @Override
    public void onPositionDataProvide(List<Rect> positions) {
        this.positions = positions;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    /**
     * The mode is stored but never read here: the line always spans its title's edges, while the
     * library's indicator also draws wrap-content and exact-width lines by mode.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (position >= positions.size()) {
            return;
        }
        Rect current = positions.get(position);
        Rect next = positions.get(Math.min(position + 1, positions.size() - 1));
        float left = current.left + (next.left - current.left) * positionOffset;
        float right = current.right + (next.right - current.right) * positionOffset;
        int color = colors[position % colors.length];
        int nextColor = colors[(position + 1) % colors.length];
        paint.setColor((Integer) new ArgbEvaluator().evaluate(positionOffset, color, nextColor));
        canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
    }
}
