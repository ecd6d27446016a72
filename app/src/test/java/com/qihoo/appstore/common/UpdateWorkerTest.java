/*
 * Robolectric test of the update path: UpdateWorker asks TestServer's upgrade endpoint whether a
 * newer version exists, downloads the offered APK through DownloadManager, and on a second call
 * with the file present starts the package installer. The test raises the version the server
 * offers and points UpdateTask.queryUrl at the server; it restores both in finally, so later tests
 * see the shared state unchanged.
 */
package com.qihoo.appstore.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.qihoo.appstore.common.apkcleanup.DownloadTask;
import com.qihoo.appstore.common.download.DownloadManager;
import com.qihoo.appstore.common.update.UpdateTask;
import com.qihoo.appstore.common.update.UpdateWorker;
import com.qihoo.appstore.common.utils.AppContext;
import com.norberex.ly.TestServer;
import com.norberex.ly.server.LyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateWorkerTest {
    @Test
    public void queriesServerAndDownloadsOfferedApk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        // Gives the app an active, connected Wi-Fi network before the worker runs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        LyServer server = TestServer.get();
        // The upgrade endpoint is reached from the server root, so "/app-api" is stripped from the
        // base URL.
        String base = server.getBaseUrl().replace("/app-api", "");
        synchronized (server.state) {
            // With versionCode 2 on the server and version=1 in the query, the server has a newer
            // version to offer.
            server.state.appVersion.addProperty("versionCode", 2);
        }
        try {
            UpdateTask.queryUrl = base + "/index/upgrade?package=" + app.getPackageName() + "&version=1";
            UpdateTask task = new UpdateTask(app.getPackageName());
            UpdateWorker worker = new UpdateWorker();
            // Returns true once the server reports the newer version, whose code is then found in
            // task.updateInfo.
            assertTrue(worker.queryUpdateInfo(task));
            assertEquals(2, task.updateInfo.versionCode);

            worker.downloadUpdate(task.updateInfo);
            // The download is looked up by the update's task key to learn where its file is saved.
            DownloadTask download = DownloadManager.getInstance().findTask(task.updateInfo.getTaskKey());
            File apk = new File(download.savePath);
            TestServer.waitFor(apk::exists);
            // The served file begins with LY-APK, so these bytes are the APK the test server
            // offered.
            assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("LY-APK"));

            // once it is there, the APK is handed to the installer through the app's FileProvider
            worker.downloadUpdate(task.updateInfo);
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The URI is built from the authority packageName + ".provider", the "update" path and
            // the saved file's name.
            assertEquals("content://" + app.getPackageName() + ".provider/update/" + apk.getName(), install.getData().toString());
        } finally {
            // Both changes are undone even when an assertion fails, since queryUrl is static and
            // the server is shared.
            UpdateTask.queryUrl = null;
            synchronized (server.state) {
                server.state.appVersion.addProperty("versionCode", 1);
            }
        }
    }
}
