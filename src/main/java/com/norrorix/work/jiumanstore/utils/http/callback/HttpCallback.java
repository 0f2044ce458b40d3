/*
 * Base for request callbacks: subclasses must handle a reply body or an error, and may override
 * the empty before and after hooks.
 */
package com.norrorix.work.jiumanstore.utils.http.callback;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 网络请求回调：onBefore -> onResponse / onError -> onAfter，都在主线程
 */
public abstract class HttpCallback {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public abstract void onResponse(String response);

    public abstract void onError(Call call, Exception e);
}
