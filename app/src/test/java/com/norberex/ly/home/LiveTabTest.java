package com.norberex.ly.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.Merchant;
import com.norberex.ly.server.LyServer;
import com.norberex.ly.ui.activities.MainActivity_;
import com.norberex.ly.ui.activities.merchant.MerchantActivity_;
import com.norberex.ly.ui.fragment.LiveReFragment;
import com.norberex.ly.ui.widget.FragmentTabHost;
import com.norberex.ly.ui.widget.PagedIndicatorView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

/**
 * The live tab: banners and popular merchants with load-more and refresh. Its rows draw rotated
 * compass bitmaps, which the legacy shadow matrix maps to empty ones, so it runs with native
 * graphics: a sandbox of its own, whose classes don't share TestServer's server, hence a server of
 * its own on a free port while the class runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveTabTest {
    private static LyServer server;
    private static String baseUrl;

    @BeforeClass
    public static void server() throws IOException {
        server = new LyServer(0).start();
        baseUrl = System.setProperty("ly.baseUrl", server.getBaseUrl());
    }

    @AfterClass
    public static void stop() {
        System.setProperty("ly.baseUrl", baseUrl);
        server.stop();
    }

    @Test
    public void liveTabShowsBannersAndPopularMerchantsWithLoadMoreAndRefresh() {
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.mFragmentTabHost)).setCurrentTabByTag("Live");
        shadowOf(Looper.getMainLooper()).idle();
        View live = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveReFragment) live = f.getView();
        }
        assertTrue(live.isShown());
        ListView list = live.findViewById(R.id.mListView);
        PagedIndicatorView banners = live.findViewById(R.id.mADIndicatorContainer);
        // 25 merchants in Beijing, 20 a page, under the banner header; two banners for the live tab in Beijing
        TestServer.waitFor(() -> list.getCount() == 21 && banners.getCount() == 2);

        list.setSelection(20);
        shadowOf(Looper.getMainLooper()).idle();
        drag(live.findViewById(R.id.mRefreshView), -400);
        TestServer.waitFor(() -> list.getCount() == 26);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(live.findViewById(R.id.mRefreshView), 400);
        TestServer.waitFor(() -> list.getCount() == 21);

        Merchant first = (Merchant) list.getItemAtPosition(1);
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MerchantActivity_.class.getName(), next.getComponent().getClassName());
        assertEquals(first.code, ((Merchant) next.getParcelableExtra("data")).code);
    }

    /** A finger drag over the view: up (dy < 0) or down, in dp. */
    static void drag(View v, int dy) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f, d = dy * v.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, d / 4}, {MotionEvent.ACTION_MOVE, d}, {MotionEvent.ACTION_UP, d}}) {
            MotionEvent ev = MotionEvent.obtain(t, t += 20, (int) e[0], x, y + e[1], 0);
            v.dispatchTouchEvent(ev);
            ev.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
