package com.norberex.ly;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvanix.framework.common.MD5Util;
import com.norberex.ly.api.Apis;
import com.norberex.ly.api.BasicResult;
import com.norberex.ly.api.RetrofitUtil;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.LyServer;
import com.norberex.ly.server.State;

import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The server stand-in, started once per test JVM on the loopback port that the build reserved
 * (ly.server.port, which ly.baseUrl names too), and waiting on the app's main looper.
 */
public final class TestServer {
    /** Login and pay password of the users that {@link #login()} makes. */
    public static final String PASSWORD = "123456";
    private static LyServer server;
    private static int users;

    private TestServer() {
    }

    public static synchronized LyServer get() {
        if (server == null) {
            try {
                server = new LyServer(Integer.getInteger("ly.server.port")).start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * A new user on the server (1000.00 balance, pay password set), logged in through the app's
     * login call and kept as the login screen keeps it.
     */
    public static User login() {
        newEventBus();
        LyServer s = get();
        String hash = MD5Util.encrypt(PASSWORD + Apis.PASSWORD_DELAY);
        State.User u = new State.User();
        synchronized (s.state) {
            u.id = s.state.nid();
            u.phone = String.format("137%08d", ++users);
            u.password = hash;
            u.payPwd = hash;
            u.payPwdFlag = 1;
            u.payPassword = "1";
            u.aviableBalance = new BigDecimal("1000.00");
            s.state.users.add(u);
        }
        BasicResult<User> result = RetrofitUtil.createApi(Apis.class).login(u.phone, hash, "").blockingFirst();
        return result.data.save();
    }

    /**
     * The screens of an earlier test stay registered on the app's event bus (Robolectric doesn't
     * destroy them) and would answer this test's events: each logged-in test starts on a new bus.
     */
    private static void newEventBus() {
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The non-empty texts of the visible text views in view and below it, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** Runs the main looper until the condition holds: replies come from other threads. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
