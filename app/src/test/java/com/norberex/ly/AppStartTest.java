package com.norberex.ly;

import static com.norberex.ly.TestServer.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.norberex.ly.ui.activities.MainActivity_;
import com.norberex.ly.ui.activities.SplashActivity;
import com.norberex.ly.ui.widget.FragmentTabHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.List;

/**
 * The start: the launcher (SplashActivity) goes on to the main screen, whose home tab shows the
 * navigation from the server. Run alone it is the README's start command, printing the screen.
 * It runs with native graphics, so that every screen, the live tab's rotated bitmaps too, can be shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @BeforeClass
    public static void server() {
        TestServer.get();
    }

    @Test
    public void launcherOpensMainScreenWithHomeTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class, next).setup().get();
        FragmentTabHost tabs = main.findViewById(R.id.mFragmentTabHost);
        TestServer.waitFor(() -> texts(main.getWindow().getDecorView()).size() > 3);

        assertEquals("Main", tabs.getCurrentTabTag());
        List<String> texts = texts(main.getWindow().getDecorView());
        System.out.println("Screen: " + main.getClass().getSimpleName() + ", tab " + tabs.getCurrentTabTag());
        System.out.println("Texts: " + texts);
    }
}
