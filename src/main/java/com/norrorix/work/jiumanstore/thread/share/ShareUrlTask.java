/*
 * Fetches the share data for a lesson and passes title, summary, target URL and image URL to
 * ActionCallback.onShareUrl. requestShareUrl posts rid and lessonid. The callback reads the
 * "success" flag and either shows the server message or decodes the fields and hands them on. The
 * context must be an Activity, since both callbacks cast it, and nothing runs once it is
 * finishing.
 */
package com.norrorix.work.jiumanstore.thread.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.UrlCodec;
import com.norrorix.work.jiumanstore.utils.listener.ActionCallback;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareUrlTask implements DialogInterface.OnCancelListener {

    public static final String requestTag = ShareUrlTask.class.getSimpleName() + System.currentTimeMillis();

    private Context context;
    private ActionCallback listener;

    private String rid = "";
    private String lessonId = "";

    public ShareUrlTask(Context context, ActionCallback listener, String rid, String lessonId) {
        this.context = context;
        this.listener = listener;
        this.rid = rid;
        this.lessonId = lessonId;
    }

    public void requestShareUrl() {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "Lesson");
        params.put("a", "GetLessonShareUrl");
        params.put("rid", rid);
        params.put("lessonid", lessonId);

        HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params).tag(requestTag).build().enqueue(new HttpCallback() {
            @Override
            public void onResponse(String response) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // "msg" has two roles: on failure it holds the error text shown to the user,
                    // and on success it carries the share title.
                    if (!json.getBoolean("success")) {
                        AppUtils.showLoading(context, json.optString("msg"));
                    } else {
                        // Title and summary go through UrlCodec.decodeUrl, while shareurl and
                        // shareimage are passed on exactly as received.
                        String title = UrlCodec.decodeUrl(json.optString("msg"));
                        String summary = UrlCodec.decodeUrl(json.optString("sharecontent"));
                        String targetUrl = json.optString("shareurl");
                        String imageUrl = json.optString("shareimage");
                        listener.onShareUrl(title, summary, targetUrl, imageUrl);
                    }
                } catch (JSONException e) {
                    // A malformed body shows the exception text, and the listener is not called.
                    AppUtils.showLoading(context, e.toString());
                }
            }


            @Override
            public void onError(Call call, Exception e) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                AppUtils.showLoading(context, e.toString());
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels every pending request from this class, since the tag is static and shared.
        HttpClient.getInstance().cancelTag(requestTag);
    }
}
