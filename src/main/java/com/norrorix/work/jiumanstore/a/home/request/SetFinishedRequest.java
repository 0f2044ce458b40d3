/*
 * Issues a GET for the CourseWork/UpdateUserUnitSectionStatus action with the common parameters
 * plus section_id, and reports through a SetFinishedCallback on the main thread. Each failure
 * kind, whether transport, HTTP status or JSON, reaches onResult with the exception's text and
 * false. A parsed reply reaches it with the reply itself and the success/code test.
 */
package com.norrorix.work.jiumanstore.a.home.request;

import android.content.Context;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Marks a section as studied (更新课程章节状态). The callback always runs: with the raw reply and true
 * when success is true and code equals 200, otherwise with false.
 */
public class SetFinishedRequest {

    private Context context;
    private final String sectionId;
    private SetFinishedCallback callback;

    public SetFinishedRequest(Context context, String sectionId, SetFinishedCallback callback) {
        this.context = context;
        this.sectionId = sectionId;
        this.callback = callback;
    }

    public void execute() {
        // The section id overrides any section_id entry that the common parameters may contain.
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "CourseWork");
        params.put("a", "UpdateUserUnitSectionStatus");
        params.put("section_id", sectionId);
        HttpClient.get()
                .url("http://api.example:8081/indexapp.php")
                .params(params)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception exception) {
                        callback.onResult(exception.toString(), false);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A reply missing the code key throws JSONException only after success
                            // is read as true. A reply missing the success key throws before code
                            // is read.
                            callback.onResult(response, jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200);
                        } catch (JSONException e) {
                            callback.onResult(e.toString(), false);
                        }
                    }
                });
    }

    public interface SetFinishedCallback {
        void onResult(String result, boolean success);
    }

}
