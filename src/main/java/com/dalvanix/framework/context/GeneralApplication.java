/*
 * Application base that, on creation, publishes itself in a static field, initialises JLog and
 * creates a folder tree on external storage, keeping the absolute paths in public fields. Those
 * paths feed the cache helpers: clearAppCache and getCacheSize both walk LOCAL_PATH plus the
 * internal files, cache and external cache folders. It also opens LiteOrm databases named after
 * the package or a given name, reads the version code and name from PackageManager with fallbacks,
 * and posts or cancels notifications by id.
 */
package com.dalvanix.framework.context;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.jiongbull.jlog.JLog;
import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.DataBaseConfig;

import java.io.File;

@SuppressWarnings("unused")
public abstract class GeneralApplication extends ManagedApplication {


    public static final int PAGE_SIZE = 20;

    /**
     * Assigned in onCreate, so it stays null until the application has been created.
     */
    public static GeneralApplication instance;

    public String LOCAL_HTTP_CACHE_PATH;
    public String LOCAL_PATH;
    public String LOCAL_IMAGE_CACHE_PATH;
    public String LOCAL_CRASH_LOGS_PATH;
    public String LOCAL_SIGNATURE_PATH;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        JLog.init(this);

        // Sets the LOCAL_* fields; clearAppCache and getCacheSize build a File from LOCAL_PATH and
        // need this to have run first.
        initLocalDirs();
    }

    /**
     * 本地文件夹初始化
     */
    public void initLocalDirs() {
        File localDir, localImgDir, crashLogsDir, signatrueDir;

        localDir = new File(Environment.getExternalStorageDirectory(), "ly");
        if (!localDir.exists()) {
            // The mkdirs result is ignored; if creation fails, the path is still recorded, and
            // listFiles on it later returns null, which both walkers treat as empty.
            localDir.mkdirs();
        }
        LOCAL_PATH = localDir.getAbsolutePath();

        localImgDir = new File(localDir, "ImageCache");
        if (!localImgDir.exists()) {
            localImgDir.mkdirs();
        }
        LOCAL_IMAGE_CACHE_PATH = localImgDir.getAbsolutePath();

        crashLogsDir = new File(localDir, "CrashLogs");
        if (!crashLogsDir.exists()) {
            crashLogsDir.mkdirs();
        }
        LOCAL_CRASH_LOGS_PATH = crashLogsDir.getAbsolutePath();

        signatrueDir = new File(localDir, "Signatrue");
        if (!signatrueDir.exists()) {
            signatrueDir.mkdirs();
        }
        LOCAL_SIGNATURE_PATH = signatrueDir.getAbsolutePath();


        // Unlike the folders above, this path lies in app-private internal storage, and no folder
        // is created for it.
        LOCAL_HTTP_CACHE_PATH = getFileStreamPath("Cache").getAbsolutePath();


    }

    public DataBase getBaseDatabase() {
        // Uses the package name as the database name.
        return getBaseDatabase(getPackageName());
    }


    public DataBase getBaseDatabase(String dbName) {
        DataBaseConfig mConfig = new DataBaseConfig(this, dbName);
        mConfig.debugged = false;
        DataBase mBaseDB = LiteOrm.newSingleInstance(mConfig);
        return mBaseDB;
    }

    public void clearAppCache() {
        delteDir(getFilesDir());
        delteDir(getCacheDir());
        // getExternalCacheDir may return null, which delteDir skips.
        delteDir(getExternalCacheDir());
        // new File(LOCAL_PATH) throws NullPointerException if initLocalDirs has not set LOCAL_PATH
        // yet.
        delteDir(new File(LOCAL_PATH));
    }

    /**
     * Deletes every file below dir depth-first but leaves all folders in place, dir itself
     * included; failed deletions are ignored.
     */
    private void delteDir(File dir) {
        File[] files = dir != null ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    delteDir(file);
                } else {
                    file.delete();
                }
            }
        }

    }

    private int clearCacheFolder(File dir) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                File[] childs = dir.listFiles();
                for (File child : childs) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return deletedFiles;
    }

    public int getCacheSize() {
        // Adds the sizes of four folders; getExternalCacheDir may be null, which calculateDirSize
        // counts as 0.
        return calculateDirSize(new File(LOCAL_PATH)) + calculateDirSize(getFilesDir()) + calculateDirSize(getCacheDir()) + calculateDirSize(getExternalCacheDir());
    }


    /**
     * Sizes are summed into an int, so totals over about 2 GB overflow; a null folder or listFiles
     * returning null (no such folder or no permission) counts as 0.
     */
    public int calculateDirSize(@Nullable File dir) {
        int dirSize = 0;
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return dirSize;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                dirSize += calculateDirSize(file);
            } else {
                // The compound assignment narrows the long from length() to int without an
                // explicit cast.
                dirSize += file.length();
            }
        }
        return dirSize;
    }

    public int getVersionCode() {
        // Returned as 1 when the package lookup throws.
        int versionCode = 1;
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception ignored) {
        }
        return versionCode;
    }

    public String getVersionName() {
        // Returned as "1.0" when the package lookup throws.
        String versionName = "1.0";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception ignored) {
        }
        return versionName;
    }

    public void cancalNotificationById(int notificationID) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notificationID);
    }

    public void sendNotification(int notificationID, String title, String ticker, String content, PendingIntent pendingIntent) {
        // Uses the app's launcher icon as the small icon, and auto-cancel dismisses it on tap;
        // posting again with an id already shown replaces that notification.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        mBuilder.setContentTitle(title);
        mBuilder.setTicker(ticker);
        mBuilder.setContentText(content);
        mBuilder.setContentIntent(pendingIntent);
        Notification mNotification = mBuilder.build();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationID, mNotification);
    }

}
