/*
 * Reads and writes files by name in the app's cache directory, and writes JPEG copies of bitmaps
 * to the shared Pictures directory. save and getByte work as a pair: a name written by save is
 * read back whole by getByte. All three methods report failure by printing the stack trace and
 * returning null rather than throwing IOException.
 */
package com.dalvetia.calendar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件存储工具：下载的文件（皮肤、安装包）放在缓存目录，图片保存到相册目录
 */
public class StorageUtil {

    public static File getCacheDirectory(Context context) {
        return context.getCacheDir();
    }

    /**
     * @return 保存的文件，失败时为 null
     */
    public static File save(Context context, byte[] bytes, String name) {
        // The name is used as a path under the cache directory. An existing file is overwritten,
        // because FileOutputStream truncates it.
        File file = new File(getCacheDirectory(context), name);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(bytes);
            } finally {
                fos.close();
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * @return 缓存目录中该文件的内容，没有时为 null
     */
    public static byte[] getByte(Context context, String name) {
        File file = new File(getCacheDirectory(context), name);
        // A missing file, or a directory with that name, gives null without opening anything.
        if (!file.isFile()) {
            return null;
        }
        try {
            // The array is sized from the file length, so the whole file is held in memory at
            // once.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream fis = new FileInputStream(file);
            try {
                int read = 0;
                while (read < bytes.length) {
                    // A single read may return fewer bytes than requested, so the loop keeps
                    // reading at the current offset until the array is full.
                    read += fis.read(bytes, read, bytes.length - read);
                }
            } finally {
                fis.close();
            }
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 以 JPEG 保存到公共图片目录
     *
     * @return 文件路径，失败时为 null
     */
    public static String saveToPictures(Context context, Bitmap bitmap, String name) {
        File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // mkdirs returns false both when the directory already exists and when it cannot be
        // created. The result is ignored, and a real failure shows up as an IOException when the
        // file is opened.
        directory.mkdirs();
        File file = new File(directory, name);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG has no alpha channel, so any transparency in the bitmap is lost in the saved
            // file. Quality 100 keeps compression loss as low as possible.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
