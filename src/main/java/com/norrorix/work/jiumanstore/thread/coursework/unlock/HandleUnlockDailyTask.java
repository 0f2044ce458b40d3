/*
 * Reports a daily unlock of a course section to the server and tells a ShareListener whether it
 * succeeded. handleUnlockDaily always sends the type and the section id with the
 * HandleUserUnlockDaily action, and adds the share id when type is 1. The listener receives true
 * on success and false when the server declines. Parse failures and network errors only pass a
 * message to AppUtils.showLoading and leave the listener uncalled.
 */
package com.norrorix.work.jiumanstore.thread.coursework.unlock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.ShareListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import okhttp3.Call;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 处理课程解锁
 */
public class HandleUnlockDailyTask implements DialogInterface.OnCancelListener {

    public static final String TAG = HandleUnlockDailyTask.class.getSimpleName() + System.currentTimeMillis();
    private ShareListener listener;
    private Context context;
    private int type;
    private String shareId = "";
    private String sectionId = "";

    public HandleUnlockDailyTask(Context context, ShareListener listener, int type, String sectionId, String shareId) {
        this.context = context;
        this.listener = listener;
        this.type = type;
        this.sectionId = sectionId;
        this.shareId = shareId;
    }

    public void handleUnlockDaily() {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "CourseWork");
        params.put("a", "HandleUserUnlockDaily");
        params.put("type", String.valueOf(type));
        params.put("section_id", sectionId);
        // Only type 1 carries share_id; for any other type the shareId field is not sent, even if
        // it is non-empty.
        if (type == 1) {
            params.put("share_id", shareId);
        }
        HttpClient.post()
                .url("http://edu.coursestore.example:8081/indexapp.php")
                .params(params)
                .tag(TAG)
                .build()
                .enqueue(new HttpCallback() {

            @Override
            public void onResponse(String responseBody) {
                if (context != null) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            if (json.getBoolean("success")) {
                                listener.onUnlocked(true);
                            } else {
                                // The server's msg is shown before the listener is told false, so
                                // a declined unlock both displays the reason and notifies the
                                // caller.
                                AppUtils.showLoading(context, json.optString("msg"));
                                listener.onUnlocked(false);
                            }
                        } catch (JSONException e) {
                            // A malformed reply, or one whose success is not a boolean, ends up
                            // here, and the listener gets no onUnlocked call.
                            AppUtils.showLoading(context, e.toString());
                        }
                    }
                }
            }

            @Override
            public void onError(Call httpCall, Exception e) {
                // The activity check runs before the error is shown, since the context is cast to
                // Activity and may already be finishing.
                if (context != null) {
                    if (!((Activity) context).isFinishing()) {
                        AppUtils.showLoading(context, e.toString());
                    }
                }
            }

        });
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        HttpClient.getInstance().cancelTag(TAG);
    }

}
