package com.norberex.ly.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SD卡文件操作
 */
public class FileUtil {

    /**
     * 安装包下载目录
     */
    public static final String SDCARD_DOWNLOAD_DIR =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ly" + File.separator + "download";

    public static boolean sdCardIsAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Creates the folder with its parents if it is missing and returns its path.
     */
    public static String createSDCardFolder(String path) {
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Copies src to dst; an existing dst is replaced only when rewrite is true.
     */
    public static void copyFile(File src, File dst, boolean rewrite) throws IOException {
        if (dst.exists() && !rewrite) {
            return;
        }
        InputStream in = new FileInputStream(src);
        OutputStream out = null;
        try {
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            IOUtils.close(in);
            IOUtils.close(out);
        }
    }

    /**
     * Replaces the image at path with a width x height JPEG of it, scaled and center-cropped.
     * Returns false when the image cannot be decoded or written.
     */
    public static boolean extractThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Decodes at the largest power-of-two reduction that still covers the target size.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return false;
        }
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(source, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.close(out);
            thumbnail.recycle();
        }
    }
}
