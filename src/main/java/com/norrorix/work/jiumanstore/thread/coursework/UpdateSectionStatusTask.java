/*
 * Sends a request that updates the user's status for one unit section, with no dialog, no activity
 * check and no result handed back to a caller. updateSectionStatus posts the common parameters
 * with the UpdateUserUnitSectionStatus action and the section id. AddCourseWorkTask and
 * QueryContinueTask start it right after their own successful replies.
 */
package com.norrorix.work.jiumanstore.thread.coursework;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import okhttp3.Call;

import java.util.HashMap;

/**
 * Function: 更新课程章节状态信息
 */
public class UpdateSectionStatusTask implements DialogInterface.OnCancelListener{

    /**
     * As in the other tasks, the tag is fixed at class load and shared by all instances.
     */
    public static final String TAG = UpdateSectionStatusTask.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private int sectionId;

    public UpdateSectionStatusTask(Context context, int sectionId) {
        this.context = context;
        this.sectionId = sectionId;
    }

    public void updateSectionStatus(){
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "CourseWork");
        params.put("a", "UpdateUserUnitSectionStatus");
        params.put("section_id", String.valueOf(sectionId));
        HttpClient.post()
                .url("http://edu.coursestore.example:8081/indexapp.php")
                .params(params)
                .tag(TAG)
                .build()
                .enqueue(new HttpCallback(){

            @Override
            public void onResponse(String responseBody) {
                // The reply body is only written to the debug log and is never parsed.
                Log.d("www.coursestore.example", responseBody);
            }

            @Override
            public void onError(Call httpCall, Exception e) {
                // failures are ignored
            }

        });
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        HttpClient.getInstance().cancelTag(TAG);
    }

}
