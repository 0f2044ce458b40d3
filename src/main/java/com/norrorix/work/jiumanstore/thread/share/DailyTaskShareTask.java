/*
 * Tells the server that a daily task was completed through a share, then reports through
 * ShareListener.onUnlocked whether it was accepted. submitDailyTask posts task_id and share_id.
 * The response callback strips any text before the JSON body and reads its "success" flag. Errors
 * are shown with AppUtils.showLoading and skipped once the Activity is finishing.
 */
package com.norrorix.work.jiumanstore.thread.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.ShareListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyTaskShareTask implements DialogInterface.OnCancelListener {

    public static final String requestTag = DailyTaskShareTask.class.getSimpleName() + System.currentTimeMillis();
    private ShareListener listener;
    private Context context;
    private String taskId = "";
    private String shareId = "";

    public DailyTaskShareTask(Context context, ShareListener listener, String taskId, String shareId) {
        this.context = context;
        this.listener = listener;
        this.taskId = taskId;
        this.shareId = shareId;
    }

    public void submitDailyTask() {

        // 回调给网站，完成任务
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "CourseWork");
        params.put("a", "HandleUserTaskDaily");
        params.put("task_id", taskId);
        params.put("share_id", shareId);

        HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params).tag(requestTag).build().enqueue(new HttpCallback() {
            @Override
            public void onResponse(String response) {
                // Drops anything before the first brace, e.g. "ok {\"success\":true}" becomes
                // "{\"success\":true}"; this runs before the context check.
                response = response.substring(response.indexOf("{")).trim();
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // A false success shows the server's msg and still calls the listener with
                    // false, so the caller hears about both outcomes.
                    if (!json.getBoolean("success")) {
                        AppUtils.showLoading(context, json.optString("msg"));
                        listener.onUnlocked(false);
                    } else {
                        listener.onUnlocked(true);
                    }
                } catch (JSONException e) {
                    // A parse failure shows the exception text and calls the listener with neither
                    // value.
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
        // Cancels by the static tag, so every pending submission from this class is dropped.
        HttpClient.getInstance().cancelTag(requestTag);
    }
}
