package com.dalvanix.framework.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * 压缩图片并保存
     *
     * @param srcPath   原图路径
     * @param dstPath   压缩后图片的保存路径
     * @param maxWidth  最大宽度(像素)
     * @param maxHeight 最大高度(像素)
     * @param maxSizeKb 压缩后文件大小上限(KB)
     * @return 保存成功返回true；原图无法解码或写入失败返回false
     */
    public static boolean compressAndSaveImage(String srcPath, String dstPath, int maxWidth, int maxHeight, int maxSizeKb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, options);
        // Halves the size until both sides fit the bounds.
        int sampleSize = 1;
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return false;
        }

        // Lowers the JPEG quality in steps of 10 until the data fits maxSizeKb or quality reaches 10.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxSizeKb && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dstPath);
            out.writeTo(fos);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
