/*
 * Lazily created singleton that resolves the app's image directories and writes bitmaps to files.
 * Each directory getter calls mkdirs before returning, so callers can write into the result at
 * once. The two saveBitmap overloads share one path: the dir-and-name form builds a File and
 * delegates.
 */
package com.norrorix.work.jiumanstore.utils.file;

import android.content.Context;
import android.graphics.Bitmap;

import com.norrorix.work.jiumanstore.utils.StoragePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件目录、图片保存
 */
public class FileUtil {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static FileUtil instance;

    public static FileUtil getInstance() {
        if (instance == null) {
            instance = new FileUtil();
        }
        return instance;
    }

    /**
     * 图片加载的磁盘缓存目录
     */
    public File getDiskCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "images");
        // mkdirs returns false when the folder already exists; the result is ignored either way.
        dir.mkdirs();
        return dir;
    }

    /**
     * 保存裁剪图片的目录（以分隔符结尾）
     */
    public String getSaveDir(Context context) {
        String path = StoragePath.getImagesPath(context);
        new File(path).mkdirs();
        return path;
    }

    /**
     * 缓存图片的目录（以分隔符结尾）
     */
    public String getCacheDir(Context context) {
        String path = StoragePath.getImageCachePath(context);
        new File(path).mkdirs();
        return path;
    }

    public void saveBitmap(Bitmap bitmap, String dir, String fileName, int quality) {
        saveBitmap(bitmap, new File(dir, fileName), quality);
    }

    public void saveBitmap(Bitmap bitmap, File file, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Always encodes as PNG, which is lossless, so quality does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, quality, out);
            out.close();
        } catch (IOException e) {
            // A failed open or write is only logged, and the caller receives no signal.
            e.printStackTrace();
        }
    }
}
