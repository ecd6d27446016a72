/*
 * Three tests of the settings and about screens, with the permissions set again before each one.
 * The first clears a file from the cache, opens the about screen, then logs out and checks that
 * the main screen falls back to its Main tab. The second runs the version check twice: once
 * against the server's current version, then after raising the server's versionCode to 2. It then
 * follows the update offer through a real download until the app drops the file. The third makes
 * the update forced and checks that back does not close the offer but a rebuilt screen does. Both
 * tests that change the server's appVersion put it back in finally, so later tests see version 1
 * again.
 */
package com.norberex.ly.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TabHost;
import android.widget.TextView;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.norberex.ly.R;
import com.norberex.ly.TestServer;
import com.norberex.ly.bean.User;
import com.norberex.ly.server.State;
import com.norberex.ly.ui.activities.MainActivity_;
import com.norberex.ly.ui.activities.settings.AboutActivity_;
import com.norberex.ly.ui.activities.settings.SettingsActivity_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Settings and about, from the Mine tab: clearing the cache, the about screen, logging out, the version check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void permissions() {
        // READ_EXTERNAL_STORAGE is granted along with the write permission because the update test
        // downloads to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void clearCacheAboutAndLogout() throws Exception {
        TestServer.login();
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        TabHost tabs = main.get().findViewById(R.id.mFragmentTabHost);
        tabs.setCurrentTabByTag("Mine");
        main.get().findViewById(R.id.mSettingsButton).performClick();
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();

        // createNewFile returns true only if the file did not exist, which shows that clearing
        // removed a real file.
        File cached = new File(settings.getCacheDir(), "img.cache");
        assertTrue(cached.createNewFile());
        settings.findViewById(R.id.mClearCacheButton).performClick();
        // Advances the main looper by a second so that work posted by the clear runs before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(cached.exists());
        assertEquals("缓存清除成功!", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.mAboutButton).performClick();
        AboutActivity_ about = Robolectric.buildActivity(AboutActivity_.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The expected text is the app's version format string filled with "1.0".
        assertEquals(about.getString(R.string.version_code_with_args, "1.0"),
                ((TextView) about.findViewById(R.id.mVersionTextView)).getText().toString());

        settings.findViewById(R.id.mLogoutButton).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm button before the user and the screen state are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(User.get());
        assertTrue(settings.isFinishing());
        // When the main screen resumes after logout it shows its Main tab again.
        main.pause().resume();
        assertEquals("Main", tabs.getCurrentTabTag());
    }

    @Test
    public void versionCheckSaysLatestOrOffersTheUpdate() {
        TestServer.login();
        SettingsActivity_ settings = Robolectric.buildActivity(SettingsActivity_.class).setup().get();
        settings.findViewById(R.id.mVersionUpgradeButton).performClick();
        // Polls until the toast appears, because the check is an asynchronous request.
        TestServer.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        State st = TestServer.get().state;
        synchronized (st) {
            // addProperty replaces the existing versionCode, so the server now offers a newer
            // version.
            st.appVersion.addProperty("versionCode", 2);
        }
        try {
            settings.findViewById(R.id.mVersionUpgradeButton).performClick();
            // The offer is a DialogFragment. Its dialog exists only after the fragment is shown,
            // so both parts are polled.
            TestServer.waitFor(() -> dialog(settings) != null && dialog(settings).getDialog() != null);
            AlertDialog offer = (AlertDialog) dialog(settings).getDialog();
            assertEquals("修复已知问题", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a device's storage
            // Android binds the download library's service; Robolectric is handed its binder
            FileDownloadService.SeparateProcessService service = Robolectric.setupService(FileDownloadService.SeparateProcessService.class);
            // Binding the download service then hands the app this service's binder in place of a
            // real binding.
            shadowOf(settings.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(settings, FileDownloadService.SeparateProcessService.class), service.onBind(new Intent()));
            // A thread-safe list, because the monitor may add to it on a thread other than the
            // test's while the test polls it.
            List<BaseDownloadTask> over = new CopyOnWriteArrayList<>();
            FileDownloadMonitor.setGlobalMonitor(new Monitor(over));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
            // Exactly one notification is posted while the download runs.
            assertEquals(1, shadowOf(nm).size()); // the download under way
            TestServer.waitFor(() -> !over.isEmpty());
            BaseDownloadTask task = over.get(0);
            assertEquals(FileDownloadStatus.completed, task.getStatus());
            // The expected size is 64 copies of a 13-character line: 64 × 13 = 832 bytes.
            assertEquals(64 * "LY-APK 1.0.0\n".length(), task.getSmallFileTotalBytes());
            // not signed as the app: the file is dropped and the notice closed
            TestServer.waitFor(() -> shadowOf(nm).size() == 0);
            // The target path no longer exists once the app rejects the file.
            assertFalse(new File(task.getTargetFilePath()).exists());
        } finally {
            synchronized (st) {
                // Restores the version that the other tests expect.
                st.appVersion.addProperty("versionCode", 1);
            }
        }
    }

    @Test
    public void forcedUpdateOutlastsBackAndClosesWhenTheScreenIsRebuilt() {
        TestServer.login();
        State st = TestServer.get().state;
        synchronized (st) {
            // With isForce set to "1", the offer cannot be dismissed.
            st.appVersion.addProperty("versionCode", 2);
            st.appVersion.addProperty("isForce", "1");
        }
        try {
            ActivityController<SettingsActivity_> settings = Robolectric.buildActivity(SettingsActivity_.class).setup();
            settings.get().findViewById(R.id.mVersionUpgradeButton).performClick();
            TestServer.waitFor(() -> dialog(settings.get()) != null && dialog(settings.get()).getDialog() != null);
            // Pressing back on the dialog leaves it showing.
            dialog(settings.get()).getDialog().onBackPressed();
            assertTrue(dialog(settings.get()).getDialog().isShowing());
            settings.recreate(); // the offer loses its VersionManager and closes
            shadowOf(Looper.getMainLooper()).idle();
            // After the rebuild and an idle pass, no fragment with the offer's tag is left.
            assertNull(dialog(settings.get()));
        } finally {
            synchronized (st) {
                st.appVersion.addProperty("versionCode", 1);
                st.appVersion.addProperty("isForce", "0");
            }
        }
    }

    /** Keeps the download tasks that are over. */
    private static final class Monitor implements FileDownloadMonitor.IMonitor {
        /**
         * Tasks that have ended, shared with the test and appended in onTaskOver.
         */
        private final List<BaseDownloadTask> over;

        Monitor(List<BaseDownloadTask> over) {
            this.over = over;
        }

        /**
         * The start and begin callbacks are left empty; only the end of a task is recorded.
         */
        @Override
        public void onRequestStart(int count, boolean serial, FileDownloadListener listener) {
        }

        @Override
        public void onRequestStart(BaseDownloadTask task) {
        }

        @Override
        public void onTaskBegin(BaseDownloadTask task) {
        }

        @Override
        public void onTaskStarted(BaseDownloadTask task) {
        }

        @Override
        public void onTaskOver(BaseDownloadTask task) {
            // Records each finished task so the test can poll for it and read its status, size and
            // path.
            over.add(task);
        }
    }

    /**
     * Finds the version-offer fragment in the activity's framework fragment manager. It returns
     * null while none is attached.
     */
    private static DialogFragment dialog(SettingsActivity_ settings) {
        return (DialogFragment) settings.getFragmentManager().findFragmentByTag("");
    }
}
