/*
 * Fetches the data of one course unit section and passes its play URL to a WebUrlCallback.
 * querySection posts the common parameters with the QueryOneCourseUnitSection action and the
 * section id, and logs the raw reply. On success it reads the first entry of the returned list.
 * Success, server refusal and parse errors each hand the wait dialog to AppUtils.dispatchCallback;
 * the last two also pass a message to AppUtils.showLoading.
 */
package com.norrorix.work.jiumanstore.thread.coursework;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.WebUrlCallback;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import okhttp3.Call;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 查询课程章节信息
 */
public class QueryUnitSectionTask implements DialogInterface.OnCancelListener {

    public static final String TAG = QueryUnitSectionTask.class.getSimpleName() + System.currentTimeMillis();
    public final String logTag = "trh" + this.getClass().getSimpleName();
    private Context context;
    private WebUrlCallback sectionListener;
    private int sectionId;
    private WaitDialog loadingDialog;

    public QueryUnitSectionTask(Context context, WebUrlCallback sectionListener, int sectionId) {
        this.context = context;
        this.sectionListener = sectionListener;
        this.sectionId = sectionId;
        loadingDialog = new WaitDialog(context);
    }

    /**
     * 查询章节数据
     */
    public void querySection() {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "CourseWork");
        params.put("a", "QueryOneCourseUnitSection");
        params.put("section_id", String.valueOf(sectionId));

        HttpClient.post()
                .url("http://edu.coursestore.example:8081/indexapp.php")
                .params(params)
                .tag(TAG)
                .build()
                .enqueue(new HttpCallback() {
            @Override
            public void onResponse(String responseBody) {
                // Every raw reply is logged at info level under the class tag prefixed with trh,
                // before the activity state is checked.
                Log.i("trh" + TAG, "WebView onResponse: " + responseBody);
                if (context != null) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            if (json.optBoolean("success")
                                    || json.optInt("code") == 200) {
                                // Only the first entry of list is read. An empty list makes
                                // getJSONObject throw JSONException, which lands in the catch
                                // below and shows the exception text.
                                JSONObject obj = json.optJSONArray("list").getJSONObject(0);
                                sectionListener.onPlayUrl(obj.optString("playurl"));
                                AppUtils.dispatchCallback(loadingDialog);
                            } else {
                                AppUtils.showLoading(context, json.optString("msg"));
                                AppUtils.dispatchCallback(loadingDialog);
                            }
                        } catch (JSONException e) {
                            AppUtils.dispatchCallback(loadingDialog);
                            AppUtils.showLoading(context, e.toString());
                        }
                    }
                }
            }

            @Override
            public void onError(Call httpCall, Exception e) {
                // A network error only releases the dialog; nothing is shown and sectionListener
                // is not called.
                AppUtils.dispatchCallback(loadingDialog);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancels by the class-wide static tag, so a pending section query from any instance of
        // this class is cancelled.
        HttpClient.getInstance().cancelTag(TAG);
    }
}
