/*
 * Installs a process-wide handler for uncaught exceptions that logs the throwable and, when a
 * directory was given, writes its stack trace to a timestamped file there.
 */
package com.dalvanix.framework.common;

import android.text.format.DateFormat;

import com.jiongbull.jlog.JLog;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private String dir;
    private String timeFormat = "yyyy-MM-dd_kk:mm.log";

    public CrashHandler(String dir) {
        this.dir = dir;
    }

    /**
     * 初始化此类，接管未捕获的异常
     *
     * @param dir 用于保存崩溃日志的目录
     */
    public static void init(String dir) {
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(dir));
    }

    @Override
    public void uncaughtException(final Thread thread, final Throwable throwable) {
        JLog.e(throwable);
        if (dir != null) {
            try {
                // The name has minute precision, so two crashes within the same minute produce the
                // same file name.
                String fileName = DateFormat.format(timeFormat, System.currentTimeMillis()).toString();
                File file = FileUtils.createFile(dir, fileName);
                if (file != null) {
                    // The stream is closed once the trace is written, so buffered output reaches
                    // the file before the process ends.
                    PrintStream ps = new PrintStream(file);
                    throwable.printStackTrace(ps);
                    ps.close();
                }
            } catch (IOException e) {
                // A failure to write the log is only printed; the crash itself has already been
                // logged above.
                e.printStackTrace();
            }
        }
    }
}
