package com.qihoo.appstore.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.qihoo.appstore.common.apkcleanup.DownloadTask;
import com.qihoo.appstore.common.download.DownloadManager;
import com.qihoo.appstore.common.update.UpdateTask;
import com.qihoo.appstore.common.update.UpdateWorker;
import com.qihoo.appstore.common.utils.AppContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the SDK needs no more than a plain application
public class UpdateWorkerTest {
    private static final byte[] APK = "not really an apk".getBytes(StandardCharsets.UTF_8);

    @Test
    public void queriesServerAndDownloadsOfferedApk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".apk") ? APK
                    : ("{\"version_code\":2,\"download_url\":\"" + base + "/apk/app.apk\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            UpdateTask.queryUrl = base + "/index/upgrade?package=" + app.getPackageName() + "&version=1";
            UpdateTask task = new UpdateTask(app.getPackageName());
            UpdateWorker worker = new UpdateWorker();
            assertTrue(worker.queryUpdateInfo(task));
            assertEquals(2, task.updateInfo.versionCode);

            worker.downloadUpdate(task.updateInfo);
            DownloadTask download = DownloadManager.getInstance().findTask(task.updateInfo.getTaskKey());
            File apk = new File(download.savePath);
            for (int i = 0; i < 100 && !apk.exists(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        } finally {
            UpdateTask.queryUrl = null;
            server.stop(0);
        }
    }
}
