/*
 * Sends a GET for the CourseWork/AddUserCourseWork action with the common parameters plus
 * coursework_id, and hands the result to a CourseWorkCallback. The HttpClient callbacks arrive on
 * the main thread, so onResult runs there. Errors from the network, the HTTP status or JSON
 * parsing all end in a single onResult call carrying the exception text and false.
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
 * Adds a course work to the user's courses (添加用户课程). The callback always runs: with the raw reply
 * and true when success is true and code equals 200, otherwise with false.
 */
public class CourseWorkRequest {

    private Context context;
    private final String courseWorkId;
    private CourseWorkCallback callback;

    public CourseWorkRequest(Context context, String courseWorkId, CourseWorkCallback callback) {
        this.context = context;
        this.courseWorkId = courseWorkId;
        this.callback = callback;
    }

    public void execute() {
        // HashMap.put replaces existing keys, so c, a and coursework_id always carry the values
        // set here, whatever the common parameters hold.
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "CourseWork");
        params.put("a", "AddUserCourseWork");
        params.put("coursework_id", courseWorkId);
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
                            // The raw reply string is what the callback receives, not the parsed
                            // object. For example, success true with code 201 gives false, and so
                            // does success false with code 200.
                            callback.onResult(response, jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200);
                        } catch (JSONException e) {
                            callback.onResult(e.toString(), false);
                        }
                    }
                });
    }

    public interface CourseWorkCallback {
        void onResult(String result, boolean success);
    }

}
