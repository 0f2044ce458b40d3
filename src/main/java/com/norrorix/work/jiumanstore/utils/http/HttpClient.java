/*
 * Fluent wrapper over the application's shared OkHttpClient. get, post or upload returns a Builder
 * that collects url, params, tag and an optional file. build turns these into an OkHttp Request
 * inside a RequestCall, and execute or enqueue sends it asynchronously. Every HttpCallback method
 * is posted to the singleton's main-thread Handler: onBefore first, then onResponse or onError,
 * then onAfter. cancelTag stops queued and running calls whose request tag equals the given one.
 * Per-call timeouts derive a new client only when at least one is positive.
 */
package com.norrorix.work.jiumanstore.utils.http;

import android.os.Handler;
import android.os.Looper;

import com.norrorix.work.jiumanstore.a.MyApplication;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求：建立在MyApplication的OkHttpClient之上
 */
public class HttpClient {

    /**
     * These codes select what build produces: a query string, a url-encoded form, or a multipart
     * form with a file.
     */
    private static final int METHOD_GET = 0;
    private static final int METHOD_POST = 1;
    private static final int METHOD_UPLOAD = 2;

    /**
     * Created lazily on the first getInstance call, which enqueue also makes, so every RequestCall
     * shares one Handler.
     */
    private static HttpClient instance;
    /**
     * Bound to the main Looper, so every posted callback runs on the UI thread, whatever thread
     * enqueue was called from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public static Builder get() {
        return new Builder(METHOD_GET);
    }

    public static Builder post() {
        return new Builder(METHOD_POST);
    }

    public static Builder upload() {
        return new Builder(METHOD_UPLOAD);
    }

    /**
     * 取消该tag的请求（排队中的和进行中的）
     */
    public void cancelTag(Object tag) {
        // Only the shared client's dispatcher is searched. A client derived with custom timeouts
        // keeps that dispatcher, because OkHttp's newBuilder reuses it.
        OkHttpClient client = MyApplication.getInstance().httpClient;
        for (Call call : client.dispatcher().queuedCalls()) {
            // equals is called on the argument, so tag must not be null.
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    public static class Builder {
        private final int method;
        private String url;
        private Map<String, String> params;
        private Object tag;
        /**
         * fileKey, fileName and file are read only when method is METHOD_UPLOAD.
         */
        private String fileKey;
        private String fileName;
        private File file;

        Builder(int method) {
            this.method = method;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder params(Map<String, String> params) {
            // The map is stored by reference, so changes made to it before build still reach the
            // request.
            this.params = params;
            return this;
        }

        public Builder tag(Object tag) {
            this.tag = tag;
            return this;
        }

        /**
         * A second call replaces the first file, so at most one file part is sent.
         */
        public Builder addFile(String name, String fileName, File file) {
            this.fileKey = name;
            this.fileName = fileName;
            this.file = file;
            return this;
        }

        public RequestCall build() {
            // The tag goes on every request so cancelTag can find it later; it stays null when tag
            // was never called.
            Request.Builder builder = new Request.Builder().tag(tag);
            if (method == METHOD_GET) {
                // HttpUrl.parse returns null for a malformed url, so a GET builder needs a
                // well-formed url set before build.
                HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        // addQueryParameter percent-encodes each key and value, so "a b" is sent
                        // as a%20b. The order follows the map's iteration order.
                        urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
                    }
                }
                builder.url(urlBuilder.build()).get();
            } else if (method == METHOD_POST) {
                // The same params become an application/x-www-form-urlencoded body for POST.
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        form.add(entry.getKey(), entry.getValue());
                    }
                }
                builder.url(url).post(form.build());
            } else {
                MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        multipart.addFormDataPart(entry.getKey(), entry.getValue());
                    }
                }
                // An upload builder needs addFile called before build. The file part is typed
                // application/octet-stream whatever the file holds.
                multipart.addFormDataPart(fileKey, fileName,
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
                builder.url(url).post(multipart.build());
            }
            return new RequestCall(builder.build());
        }
    }

    public static class RequestCall {
        private final Request request;
        /**
         * Zero means the shared client's setting applies; any positive value, in milliseconds,
         * overrides it for this call only.
         */
        private long connectTimeout;
        private long readTimeout;
        private long writeTimeout;

        RequestCall(Request request) {
            this.request = request;
        }

        public RequestCall connectTimeout(long millis) {
            connectTimeout = millis;
            return this;
        }

        public RequestCall readTimeout(long millis) {
            readTimeout = millis;
            return this;
        }

        public RequestCall writeTimeout(long millis) {
            writeTimeout = millis;
            return this;
        }

        public void execute(HttpCallback callback) {
            // Delegates to enqueue, so it returns at once and the result arrives later on the main
            // thread.
            enqueue(callback);
        }

        /**
         * 异步请求，回调都在主线程
         */
        public void enqueue(final HttpCallback callback) {
            final Handler handler = getInstance().handler;
            // onBefore is posted before the call is queued, and the main Looper runs posts in
            // order, so it always precedes onResponse or onError.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onBefore(request);
                }
            });
            OkHttpClient client = MyApplication.getInstance().httpClient;
            // The derived client is built only when needed. For example, connectTimeout(5000)
            // alone gives a 5 s connect timeout and keeps the shared read and write timeouts.
            if (connectTimeout > 0 || readTimeout > 0 || writeTimeout > 0) {
                OkHttpClient.Builder builder = client.newBuilder();
                if (connectTimeout > 0) {
                    builder.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
                }
                if (readTimeout > 0) {
                    builder.readTimeout(readTimeout, TimeUnit.MILLISECONDS);
                }
                if (writeTimeout > 0) {
                    builder.writeTimeout(writeTimeout, TimeUnit.MILLISECONDS);
                }
                client = builder.build();
            }
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, final IOException e) {
                    // Failures, including cancellation and timeouts, arrive on an OkHttp thread
                    // and are moved to the main thread before any callback runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, e);
                            callback.onAfter();
                        }
                    });
                }

                @Override
                public void onResponse(final Call call, Response response) {
                    final int code = response.code();
                    String body = null;
                    IOException error = null;
                    try {
                        // The body is read here, on the OkHttp thread, so the network read stays
                        // off the main thread. string() loads the whole body into memory.
                        body = response.body().string();
                    } catch (IOException e) {
                        error = e;
                    } finally {
                        // Closing in finally releases the connection even when reading fails.
                        response.close();
                    }
                    // A status outside 200 to 299 becomes an error only after the body was read.
                    // For example, a 404 yields "request failed, response code is 404", and the
                    // body text is dropped.
                    if (error == null && !response.isSuccessful()) {
                        error = new IOException("request failed, response code is " + code);
                    }
                    // Copied into final locals so the Runnable below can capture them.
                    final String result = body;
                    final IOException exception = error;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (exception == null) {
                                callback.onResponse(result);
                            } else {
                                callback.onError(call, exception);
                            }
                            // onAfter follows either branch here, as it does in onFailure, so each
                            // call ends with exactly one onAfter.
                            callback.onAfter();
                        }
                    });
                }
            });
        }
    }
}
