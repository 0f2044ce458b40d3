/*
 * Asks the server to add one course work for the current user and reports the result to the
 * caller. addUserCourseWork takes the common request parameters, adds the CourseWork controller,
 * the AddUserCourseWork action and the course work id, and posts them asynchronously. On a
 * successful reply, the returned play URL goes to the AvatarCallback along with the list position
 * given at construction. The returned section id is then passed to UpdateSectionStatusTask. Each
 * path hands the wait dialog to AppUtils.dispatchCallback, and onCancel cancels the request by its
 * tag.
 */
package com.norrorix.work.jiumanstore.thread.coursework;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.AvatarCallback;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import okhttp3.Call;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 添加用户课程
 */
public class AddCourseWorkTask implements DialogInterface.OnCancelListener{

    /**
     * The tag is computed once, when the class is loaded, so every instance shares it and
     * cancelTag stops requests from all of them, not just this one.
     */
    public static final String TAG = AddCourseWorkTask.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private WaitDialog loadingDialog;
    private AvatarCallback listener;
    private int position;
    private int courseWorkId;

    public AddCourseWorkTask(Context context, AvatarCallback listener, int position, int courseWorkId) {
        this.context = context;
        this.courseWorkId = courseWorkId;
        this.position = position;
        this.listener = listener;
        this.loadingDialog = new WaitDialog(context);
    }

    /**
     * The context must be an Activity, because the response callback casts it in order to check
     * isFinishing.
     */
    public void addUserCourseWork(){
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "CourseWork");
        params.put("a", "AddUserCourseWork");
        params.put("coursework_id", String.valueOf(courseWorkId));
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
                            // A reply counts as a success if either the success flag is true or
                            // code equals 200, so {"success":false,"code":200} still takes this
                            // branch.
                            if (json.optBoolean("success")
                                    || json.optInt("code") == 200) {
                                JSONObject obj = json.optJSONObject("obj");
                                listener.onResult(position, obj.optString("playurl"));

                                // After the listener call, this starts a separate request that
                                // updates the status of the section id read from the same obj.
                                new UpdateSectionStatusTask(context, obj.optInt("section_id")).updateSectionStatus();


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
                AppUtils.dispatchCallback(loadingDialog);
            }

            @Override
            public void onAfter() {
                // This hook hands the wait dialog over again, in addition to the handovers in
                // onResponse and onError.
                AppUtils.dispatchCallback(loadingDialog);
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        HttpClient.getInstance().cancelTag(TAG);
        AppUtils.dispatchCallback(loadingDialog);
    }

}
