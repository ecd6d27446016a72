/*
 * Groups static Android helpers for audio focus, speaker routing and saving a bitmap as a PNG in
 * the shared Pictures directory. Each method works directly on system services or external
 * storage. Where a method reports failure at all, it does so through its boolean return value.
 */
package com.dalvanix.framework.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SystemUtils {
    public static boolean muteAudioFocus(Context context, boolean bMute) {
        if (context == null) {
            return false;
        }
        boolean bool = false;
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        if (bMute) {
            // Requests transient focus on the music stream with no listener, so no focus-change
            // callbacks are delivered; the result is true only when focus is granted.
            int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        } else {
            int result = am.abandonAudioFocus(null);
            bool = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return bool;
    }

    /**
     * 保存图片到图库
     *
     * @param ctx  上下文
     * @param bmp  图片文件
     * @param name 图片名称
     * @return 图片为空或已回收、或写入失败时返回false，否则返回true
     */
    public static boolean saveImageToGallery(Context ctx, Bitmap bmp, String name) {
        // 首先保存图片
        if (bmp == null || bmp.isRecycled()) {
            return false;
        }

        File appDir = new File(Environment.getExternalStorageDirectory(), "Pictures");
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        File file = new File(appDir, String.format("%s.png", name));
        // An existing file with the same name is left untouched, and the method still returns true
        // without rescanning it.
        if (!file.exists()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                // A failed write removes the partial file; a file that could not be opened is not
                // deleted.
                file.delete();
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // 其次通知系统扫描该文件
            ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath())));
        }

        return true;
    }

    public static void setSpeakerphoneOn(Context ctx, MediaPlayer mPlayer, boolean on) {
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        if (on) {
            audioManager.setSpeakerphoneOn(true);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            // The stream type must be chosen before the player is prepared for the change to
            // apply.
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } else {
            audioManager.setSpeakerphoneOn(false);//关闭扬声器
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        }
    }
}
