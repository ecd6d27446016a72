package com.norberex.ly;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norberex.ly.server.LyServer;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * The server stand-in, started once per test JVM on the loopback port that the build reserved
 * (ly.server.port, which ly.baseUrl names too), and waiting on the app's main looper.
 */
public final class TestServer {
    private static LyServer server;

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

    /** Runs the main looper until the condition holds: replies come from other threads. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
