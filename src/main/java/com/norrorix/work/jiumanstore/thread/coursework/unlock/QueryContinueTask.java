/*
 * Asks the server which unit section of a course work the user can continue with, and hands it to
 * a SectionContinueListener. queryContinue posts the course work id from the WorkInfo and the lock
 * flag with the QueryUserUnitSectionContinue action. On success, the first entry of the returned
 * list supplies the section id and play URL. These go to the listener together with the lock flag
 * and the same WorkInfo, and for an unlocked query the section status is then updated through
 * UpdateSectionStatusTask. Each outcome hands the wait dialog to AppUtils.dispatchCallback.
 */
package com.norrorix.work.jiumanstore.thread.coursework.unlock;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.thread.coursework.UpdateSectionStatusTask;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.SectionContinueListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import okhttp3.Call;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 查询可继续的课程章节
 */
public class QueryContinueTask implements DialogInterface.OnCancelListener {

    public static final String TAG = QueryContinueTask.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private SectionContinueListener listener;
    private WaitDialog loadingDialog;
    private int isLocked;
    /**
     * The constructor replaces this default instance with its own argument, so mWorkId is read
     * from the caller's WorkInfo.
     */
    private WorkInfo workInfo = new WorkInfo();

    public QueryContinueTask(Context context, SectionContinueListener listener, int isLocked, WorkInfo workInfo) {
        this.context = context;
        this.listener = listener;
        loadingDialog = new WaitDialog(context);
        this.isLocked = isLocked;
        this.workInfo = workInfo;
    }

    public void queryContinue() {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "CourseWork");
        params.put("a", "QueryUserUnitSectionContinue");
        params.put("coursework_id", String.valueOf(workInfo.mWorkId));
        // isLocked is sent as given and also picks the branch in the reply handling: only 0
        // triggers the section status update.
        params.put("islock", String.valueOf(isLocked));
        HttpClient.post()
                .url("http://edu.coursestore.example:8081/indexapp.php")
                .params(params)
                .tag(TAG)
                .build()
                .enqueue(new HttpCallback(){

            @Override
            public void onResponse(String responseBody) {
                if (context != null) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            if (json.getBoolean("success")) {
                                JSONArray array = json.optJSONArray("list");
                                // A missing or empty list means there is nothing to continue: the
                                // dialog is released and the listener is not called.
                                if (array != null && array.length() != 0) {
                                    JSONObject obj = array.optJSONObject(0);
                                    listener.onContinue(isLocked, obj.optInt("id"), obj.optString("playurl"), workInfo);
                                    // This runs after onContinue, so the listener sees the section
                                    // before its status request is sent; with any other isLocked
                                    // value no status request is made.
                                    if (isLocked == 0) {
                                        new UpdateSectionStatusTask(context, obj.optInt("id")).updateSectionStatus();
                                    }
                                    AppUtils.dispatchCallback(loadingDialog);
                                } else {
                                    AppUtils.dispatchCallback(loadingDialog);
                                }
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
                // The dialog is released first, and the exception text is shown only if the
                // activity is not finishing.
                AppUtils.dispatchCallback(loadingDialog);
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
        // Releases the dialog before cancelling. The cancel uses the class-wide tag, so other
        // pending continue queries are cancelled as well.
        AppUtils.dispatchCallback(loadingDialog);
        HttpClient.getInstance().cancelTag(TAG);
    }

}
