// Stand-in for ultra-ptr with load-more (in.srain.cube.views.ptr), not served by any registry: a pull down past a threshold starts the
// handler's refresh, a pull up (PtrHandler2) its load-more, each only where the handler's check allows it.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class PtrFrameLayout extends FrameLayout {

    /** Logs each refresh and load-more as it starts and ends. */
    public static boolean DEBUG = false;

    /** Time of the last finished refresh, by the class name of the object the header is related to. */
    private static final Map<String, Long> LAST_UPDATE = new HashMap<>();

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private PtrHandler handler;
    private View content;
    private final TextView header;
    private final TextView footer;
    private int state = IDLE;
    /** How far the content is moved: down (> 0) to refresh, up (< 0) to load more. */
    private int offset;
    /** The direction of the drag under way: 1 down, -1 up, 0 none. */
    private int pull;
    private float downX, downY;
    /** The gesture can no longer become a pull: it went sideways, or a load ended during it. */
    private boolean gestureSpent;
    private boolean enabledNextPtrAtOnce;
    private boolean disableWhenHorizontalMove;
    private String relateKey;
    private final int touchSlop;
    private final int threshold;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        footer = new TextView(context);
        header.setGravity(Gravity.CENTER);
        footer.setGravity(Gravity.CENTER);
    }

    public void setPtrHandler(PtrHandler handler) {
        this.handler = handler;
    }

    /** When true a new pull may start in the same gesture in which the last one was completed. */
    public void setEnabledNextPtrAtOnce(boolean enabled) {
        enabledNextPtrAtOnce = enabled;
    }

    public boolean isEnabledNextPtrAtOnce() {
        return enabledNextPtrAtOnce;
    }

    /** When true a gesture that first moves sideways never becomes a pull. */
    public void disableWhenHorizontalMove(boolean disable) {
        disableWhenHorizontalMove = disable;
    }

    /** The header shows the last update time kept for this object's class. */
    public void setLastUpdateTimeHeaderRelateObject(Object object) {
        relateKey = object.getClass().getName();
        updateTexts();
    }

    /** Ends the refresh or load-more under way. */
    public void refreshComplete() {
        if (state == REFRESHING && relateKey != null) {
            LAST_UPDATE.put(relateKey, System.currentTimeMillis());
        }
        if (DEBUG && state != IDLE) {
            Log.d("PtrFrameLayout", (state == REFRESHING ? "refresh" : "load more") + " complete");
        }
        state = IDLE;
        if (!enabledNextPtrAtOnce) {
            gestureSpent = true;
        }
        moveTo(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, Gravity.TOP));
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, Gravity.BOTTOM));
        updateTexts();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        moveTo(offset);
    }

    private void moveTo(int newOffset) {
        offset = newOffset;
        if (content != null) {
            content.setTranslationY(offset);
        }
        // The header waits just above the top edge and the footer just below the bottom one.
        header.setTranslationY(offset - threshold);
        footer.setTranslationY(offset + threshold);
        updateTexts();
    }

    private void updateTexts() {
        if (state == REFRESHING) {
            header.setText("正在刷新...");
        } else if (offset >= threshold) {
            header.setText("释放立即刷新");
        } else {
            Long last = relateKey == null ? null : LAST_UPDATE.get(relateKey);
            header.setText(last == null ? "下拉刷新" : "下拉刷新\n上次更新 " + DateFormat.format("MM-dd HH:mm", last));
        }
        footer.setText(state == LOADING ? "正在加载..." : -offset >= threshold ? "释放立即加载" : "上拉加载更多");
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    /** Follows a gesture; true once it has become a pull. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pull = 0;
                gestureSpent = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (pull == 0) {
                    if (gestureSpent || state != IDLE || handler == null || content == null) {
                        return false;
                    }
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        gestureSpent = disableWhenHorizontalMove;
                        return false;
                    }
                    if (Math.abs(dy) <= touchSlop) {
                        return false;
                    }
                    if (dy > 0 && handler.checkCanDoRefresh(this, content, header)) {
                        pull = 1;
                    } else if (dy < 0 && handler instanceof PtrHandler2
                            && ((PtrHandler2) handler).checkCanDoLoadMore(this, content, footer)) {
                        pull = -1;
                    } else {
                        return false;
                    }
                    downY = ev.getY();
                    dy = 0;
                }
                // Half the finger's travel, and never past the start in the other direction.
                moveTo(pull > 0 ? Math.max(0, (int) dy / 2) : Math.min(0, (int) dy / 2));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pull == 0) {
                    return false;
                }
                int direction = pull;
                pull = 0;
                if (direction > 0 && offset >= threshold) {
                    start(REFRESHING);
                    handler.onRefreshBegin(this);
                } else if (direction < 0 && -offset >= threshold) {
                    start(LOADING);
                    ((PtrHandler2) handler).onLoadMoreBegin(this);
                } else {
                    moveTo(0);
                }
                return true;
            default:
                return pull != 0;
        }
    }

    private void start(int newState) {
        state = newState;
        if (DEBUG) {
            Log.d("PtrFrameLayout", newState == REFRESHING ? "refresh begin" : "load more begin");
        }
        moveTo(newState == REFRESHING ? threshold : -threshold);
    }
}
