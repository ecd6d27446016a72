/*
 * Checks a remote version descriptor, downloads a newer APK with a progress notification and hands
 * it to the system installer. checkVersion fetches an AppVersion on an IO thread, stores its name,
 * code and URL in shared preferences, and sets fileName and folderPath, which download and
 * downloadFinished later read, so a successful check must come first. A newer remote version leads
 * either to an install prompt for an already downloaded APK with matching signatures, or to
 * UpdateDialogFragment, which receives this manager. download calls showBoardCast before starting
 * the task because its progress callbacks write into the notification state that showBoardCast
 * creates.
 */
package com.norberex.ly.api;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.widget.RemoteViews;

import cn.dreamtobe.filedownloader.OkHttp3Connection;

import com.norberex.ly.Application;
import com.norberex.ly.R;
import com.norberex.ly.api.service.RetrofitService;
import com.norberex.ly.bean.AppVersion;
import com.norberex.ly.ui.dialog.LoadDialog;
import com.norberex.ly.ui.dialog.UpdateDialogFragment;
import com.norberex.ly.utils.FileUtil;
import com.norberex.ly.utils.LogUtil;
import com.norberex.ly.utils.SharedPrefsUtil;
import com.norberex.ly.utils.ToastUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

public class VersionManager {

    /**
     * One fixed ID for the download notification, so each notify call replaces the same entry and
     * cancel removes it.
     */
    private final int NOTIFY_ID = 1151162563;
    /**
     * Holds the last descriptor received by checkVersion; stays null until a check succeeds.
     */
    private AppVersion appVersion = null;

    private String className;
    private Activity act;
    private LoadDialog loadDialog;
    /**
     * The notification, its custom view and the manager are created together by showBoardCast and
     * then read by updateProgress, downloadFinished and cleanBoardCast.
     */
    private RemoteViews mDownloadViews;
    private Notification mNotification;
    private NotificationManager mManager;

    /**
     * Set only in checkVersion's success path; download and downloadFinished join them into the
     * APK path.
     */
    private String fileName;
    private String folderPath;

    /**
     * className names the activity opened from the download notification, resolved later with
     * Class.forName. FileDownloader is set up again with the application instance and an OkHttp3
     * connection creator every time a manager is constructed.
     */
    public VersionManager(Activity act, String className){
        this.act = act;
        this.className = className;
        loadDialog = new LoadDialog(act, false);
        FileDownloader.setupOnApplicationOnCreate(Application.instance).connectionCreator(new OkHttp3Connection.Creator());
    }

    public void checkVersion(boolean isDialog){
        loadDialog.show();
        // The endpoint comes from the system property ly.versionUrl, falling back to a built-in
        // default. The request runs on the IO scheduler and the result is delivered on the main
        // thread, so the dialogs and toasts below run on the UI thread.
        Observable<AppVersion> call = RetrofitUtil.createApi(RetrofitService.class).checkVersion(System.getProperty("ly.versionUrl", "http://update.example/app/version.json"));
        call.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BasicResultHandlerObserver<AppVersion>(){
                    // Each of the three callbacks dismisses the loading dialog, so it closes on
                    // failure, on success and on completion.
                    @Override
                    public void onFailed(int responseCode, Throwable e, AppVersion content) {
                        loadDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(AppVersion content) {
                        loadDialog.dismiss();
                        appVersion = content;
                        // A null body only dismisses the dialog; nothing is stored and no dialog
                        // appears.
                        if(appVersion != null) {
                            SharedPrefsUtil.putString(act, "server_version_name", appVersion.getVersionName());
                            SharedPrefsUtil.putInt(act, "server_version_code", appVersion.getVersionCode());
                            SharedPrefsUtil.putString(act, "download_url", appVersion.getDownloadUrl());
                            // getName keeps only the last path component, so an app name
                            // containing a separator cannot move the file out of the download
                            // folder. For example, an app name of "ly" with version "2.1" gives
                            // "ly_2.1.apk".
                            fileName = new File(appVersion.getAppName() + "_" + appVersion.getVersionName() + ".apk").getName();
                            folderPath = FileUtil.createSDCardFolder(FileUtil.SDCARD_DOWNLOAD_DIR);
                            File file = new File(folderPath, fileName);
                            if (appVersion.getVersionCode() > getLocalVersionCode()) {
                                // A file left over from an earlier download is offered for install
                                // only if its package name and signatures match the running app;
                                // otherwise it is deleted so that the download starts fresh.
                                if (file.exists() && hasSameSignature(file)) {
                                    checkLocalFile(file);
                                } else {
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                    UpdateDialogFragment.newInstance(VersionManager.this, appVersion).show(act.getFragmentManager(), "");
                                }
                            } else if (isDialog) {
                                ToastUtil.showToastShort(act, "当前已是最新版本");
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        loadDialog.dismiss();
                    }
                });
    }

    private void checkLocalFile(File file){
        // A flag value of 1 means the user chose the neutral button earlier; the prompt is then
        // skipped completely. The install and cancel buttons reset the flag to 0, so the prompt
        // returns on the next check.
        int flag = SharedPrefsUtil.getInt(act, "install_apk_notification", 0);
        if (flag != 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setMessage("检测您已经下载过最新版本文件，是否安装？");
            builder.setPositiveButton("安装", (dialog, which) -> {
                Intent intent = installApk(file);
                act.startActivity(intent);
                SharedPrefsUtil.putInt(act, "install_apk_notification", 0);
                dialog.dismiss();
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
                SharedPrefsUtil.putInt(act, "install_apk_notification", 0);
                dialog.dismiss();
            });
            builder.setNeutralButton("不在提示!", (dialog, which) -> {
                SharedPrefsUtil.putInt(act, "install_apk_notification", 1);
                dialog.dismiss();
            });
            builder.setCancelable(false);
            builder.create().show();
        }
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, has the same
     * package name as this app, and its set of signatures equals the installed app's set.
     * Comparing sets means the order of signatures does not matter.
     */
    private boolean hasSameSignature(File file) {
        PackageManager manager = act.getPackageManager();
        PackageInfo archiveInfo = manager.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !act.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo info = manager.getPackageInfo(act.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info.signatures == null || info.signatures.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(info.signatures)).equals(new HashSet<>(Arrays.asList(archiveInfo.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Falls back to 1 when the app's own package info cannot be found, so any remote version code
     * above 1 still counts as newer.
     */
    public int getLocalVersionCode() {
        int versionCode = 1;
        PackageManager manager = act.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(act.getPackageName(), 0);
            LogUtil.d("versionCode="+info.versionCode);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(e.getMessage(), e);
        }
        return versionCode;
    }

    public void download(String downloadUrl){
        // showBoardCast must run before the task starts, because every listener callback
        // dereferences mNotification and mManager.
        if(!FileUtil.sdCardIsAvailable()){
            ToastUtil.showToastShort(act, "SD卡无效");
        } else {
            showBoardCast();
            final String filePath = folderPath + File.separator + fileName;
            FileDownloader.getImpl()
                    .create(downloadUrl)
                    .setPath(filePath, false)
                    .setCallbackProgressTimes(300)
                    .setMinIntervalUpdateSpeed(400)
                    .setListener(new FileDownloadSampleListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.pending(task, soFarBytes, totalBytes);
                            updateProgress(task.getSpeed(), soFarBytes, totalBytes);
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.progress(task, soFarBytes, totalBytes);
                            updateProgress(task.getSpeed(), soFarBytes, totalBytes);
                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            super.error(task, e);
                            // A failed download only removes the notification; the partial file
                            // and the stored fields stay as they are.
                            cleanBoardCast();
                        }

                        @Override
                        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                            updateProgress(task.getSpeed(), soFarBytes, totalBytes);
                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            super.paused(task, soFarBytes, totalBytes);
                            updateProgress(task.getSpeed(), soFarBytes, totalBytes);
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            super.completed(task);
                            // Completion reports the final byte counts once more so that the bar
                            // reads 100 before downloadFinished takes over the notification.
                            updateProgress(task.getSpeed(), task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes());
                            downloadFinished();
                        }

                        // Multiplying in long avoids int overflow for files over about 21 MB. For
                        // example, 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 =
                        // 25 percent. A zero or unknown total leaves the bar at 0.
                        private void updateProgress(int speed, int fileSize, int totalSize) {
                            int progress = 0;
                            if (totalSize > 0) {
                                progress = (int) ((long) fileSize * 100 / totalSize);
                            }
                            String progressText = act.getResources().getString(R.string.download_progress);
                            progressText = String.format(Locale.getDefault(), progressText, progress, speed);
                            mNotification.contentView.setProgressBar(R.id.progressBar, 100, progress, false);
                            mNotification.contentView.setTextViewText(R.id.progress, progressText);
                            mNotification.contentView.setTextViewText(R.id.filesize, getFileSize(fileSize) + "M/" + getFileSize(totalSize) + "M");
                            // Posting again under the same ID refreshes the existing notification
                            // instead of adding a new one.
                            mManager.notify(NOTIFY_ID, mNotification);
                        }
                    }).start();
        }
    }

    private void cleanBoardCast(){
        // Guarded so that an error before showBoardCast has run cancels nothing.
        if (mNotification != null && mManager != null) {
            mManager.cancel(NOTIFY_ID);
        }
    }

    @TargetApi(24)
    private void showBoardCast(){
        int icon = R.mipmap.ic_launcher;
        mNotification = new Notification(icon, "正在下载...",System.currentTimeMillis());
        mDownloadViews = new RemoteViews(act.getPackageName(), R.layout.apk_download_boardcast);
        mDownloadViews.setProgressBar(R.id.progressBar, 100, 0, false);
        mDownloadViews.setTextViewText(R.id.text, "正在下载...");
        mNotification.contentView = mDownloadViews;

        PendingIntent contentIntent = null;
        try {
            // If className cannot be loaded, the trace is printed and the notification is shown
            // without a tap action.
            contentIntent = PendingIntent.getActivity(act, 0, new Intent(act.getApplicationContext(), Class.forName(className)), 0);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        mNotification.contentIntent = contentIntent;
        mManager = (NotificationManager) act.getSystemService(Context.NOTIFICATION_SERVICE);
        mManager.notify(NOTIFY_ID, mNotification);
    }

    // bytes to megabytes, rounded up to two decimals
    public float getFileSize(long fileSize) {
        // Dividing by 100 MB, scaling by 10000 and then dividing by 100 equals bytes divided by 1
        // MB, rounded up to two decimals. For example, 1,500,000 bytes gives 143.05, which rounds
        // up to 144 and then becomes 1.44.
        long mbMultiplier = 1024 * 1024;
        return (float)Math.ceil((float)fileSize / (float)(mbMultiplier * 100) * 10000) / 100;
    }

    protected Intent installApk(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // From API 24, file URIs cannot be passed to other apps, so the APK is exposed through the
        // FileProvider authority "<package>.provider", and read permission on that URI is granted
        // to the installer.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(act, act.getApplicationContext().getPackageName() + ".provider", file);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
        }
        return intent;
    }

    public void downloadFinished() {

        File file = new File(folderPath, fileName);
        LogUtil.d("apkPath = " + file.getAbsolutePath());
        if(file.exists()){
            // The signature is checked again after the download, so a mismatching APK is deleted
            // and its notification removed before any install starts.
            if (!hasSameSignature(file)) {
                file.delete();
                cleanBoardCast();
                return;
            }
            Intent intent = installApk(file);
            // Tapping the finished notification now opens the installer instead of the activity
            // set in showBoardCast.
            PendingIntent contentIntent = PendingIntent.getActivity(act, 0, intent, 0);
            mNotification.contentIntent = contentIntent;
            mNotification.contentView.setTextViewText(R.id.text, "下载成功点击安装");
            mManager.notify(NOTIFY_ID, mNotification);
            // The installer is launched at once and also through pm on a worker thread, which
            // keeps the blocking process reads off the UI thread; the pm result is only printed.
            act.startActivity(intent);
            new Thread(() -> {
                String result = silentInstall(file.getAbsolutePath());
                System.out.println("apkAbsolutePath.result = " + result);
            }).start();
        }
    }

    // runs "pm install -r" and returns its error output followed by its standard output
    public String silentInstall(String apkAbsolutePath) {
        String[] arrayOfString = new String[] {"pm","install","-r",apkAbsolutePath};
        ProcessBuilder processBuilder = new ProcessBuilder(arrayOfString);
        InputStream mInputStream = null;
        InputStream errorInputStream = null;
        String result = "";
        Process process = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            process = processBuilder.start();
            errorInputStream = process.getErrorStream();
            int read = 0;
            // Standard error is read to its end before standard output, and a newline separates
            // the two parts in the result.
            while ((read = errorInputStream.read()) != -1) {
                baos.write(read);
            }
            baos.write("\n".getBytes());
            mInputStream = process.getInputStream();
            while ((read = mInputStream.read()) != -1) {
                baos.write(read);
            }
            byte[] data = baos.toByteArray();
            // Decoded with the platform's default charset.
            result = new String(data);
        } catch (IOException e) {
            // On any exception, the result stays the empty string, or stays as already set if the
            // exception came after the assignment. The finally block closes both streams and
            // destroys the process in every case.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (errorInputStream != null)
                    errorInputStream.close();
                if (mInputStream != null)
                    mInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (process != null)
                process.destroy();
        }
        return result;
    }
}
