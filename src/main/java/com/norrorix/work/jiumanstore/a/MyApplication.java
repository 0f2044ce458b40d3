package com.norrorix.work.jiumanstore.a;

import android.app.Application;

import b.w;

import com.c.a.a.a.a.b_2;
import com.c.a.b.a.g;
import com.c.a.b.d.a_2;
import com.c.a.b.d_2;
import com.c.a.b.e_2;

import com.norrorix.work.jiumanstore.utils.file.FileUtil;

import java.util.concurrent.TimeUnit;

/**
 * 初始化一些第三方库
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    public w httpClient;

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
        httpClient = new w.a_2()
                .a(10000L, TimeUnit.MILLISECONDS)
                .b(10000L, TimeUnit.MILLISECONDS)
                .a();
    }

    private void initImageLoader() {
        b_2 diskCache = new b_2(new FileUtil().getDiskCacheDir(MyApplication.this));
        d_2.a().a(new e_2.a_2(MyApplication.this)
                .a(3)
                .b(4)
                .a(diskCache)
                .a(g.LIFO)
                .a(new a_2(MyApplication.this, 60 * 1000, 60 * 1000))
                .a());
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
