/*
 * Sets up process-wide services when the application starts: it keeps a static reference to
 * itself, builds one OkHttpClient with 10-second connect and read timeouts, and configures the
 * global ImageLoader. The image loader caches to an unlimited disk cache in the directory FileUtil
 * gives and uses three loader threads. It serves the newest request first and allows 60-second
 * network timeouts.
 */
package com.norrorix.work.jiumanstore.a;

import android.app.Application;

import okhttp3.OkHttpClient;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.norrorix.work.jiumanstore.utils.file.FileUtil;

import java.util.concurrent.TimeUnit;

/**
 * 初始化一些第三方库
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate, which runs before any activity is created, so getInstance returns it from
     * activity code.
     */
    private static MyApplication instance;
    public OkHttpClient httpClient;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = MyApplication.this;
        initHttpClient();
        initImageLoader();
    }

    private void initHttpClient() {
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                .readTimeout(10000L, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * With LIFO processing, the most recently requested images load first, for example images that
     * just scrolled into view. UnlimitedDiskCache does not evict by size.
     */
    private void initImageLoader() {
        UnlimitedDiskCache diskCache = new UnlimitedDiskCache(new FileUtil().getDiskCacheDir(MyApplication.this));
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(MyApplication.this)
                .threadPoolSize(3)
                .threadPriority(4)
                .diskCache(diskCache)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .imageDownloader(new BaseImageDownloader(MyApplication.this, 60 * 1000, 60 * 1000))
                .build());
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
