/*
 * Sends one POST to the course-work endpoint for completed works (page 0, 100 per page) and passes
 * the outcome to an OnWorkResultListener. The request is asynchronous: query() returns at once,
 * and the HTTP callback later calls the listener once per outcome. Code 0 comes with the raw
 * response, code 1 follows a toast of the server message, and code 2 comes with empty data on a
 * transport or JSON failure.
 */
package com.norrorix.work.jiumanstore.fragment.course;

import android.content.Context;
import android.util.Log;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkQueryDialog {

    /**
     * The time suffix gives each instance a different tag.
     */
    private final String TAG = "trh" + this.getClass().getSimpleName()
            + System.currentTimeMillis();
    private Context context;
    private OnWorkResultListener listener;

    public WorkQueryDialog(Context context, OnWorkResultListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * 联网查询作品列表
     */
    public void query() {
        // 构建请求参数
        final HashMap<String, String> map = AppUtils.getCommonParams(context);
        map.put("c", "CourseWork");
        map.put("a", "QueryUserCourseWork");
        map.put("iscomplete", String.valueOf(1)); // 查询已完成的作品
        map.put("pageno", "0"); // 页码
        map.put("pagesize", "100"); // 每页的数量

        HttpClient.post().url("http://api.example:8081/indexapp.php").params(map).build()
                .execute(new HttpCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        // A network failure shows no toast; it only reports code 2 with empty
                        // data.
                        listener.onResult("", 2);
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i(TAG, "onResponse: " + response);
                        try {
                            JSONObject jObject = new JSONObject(response);
                            // Both flags must hold, so success true with code 500 takes the else
                            // branch. A missing key throws here and ends in code 2.
                            if (jObject.getBoolean("success") && jObject.getInt("code") == 200) {
                                // The unparsed string is passed on, so the listener parses it
                                // itself.
                                listener.onResult(response, 0);
                            } else {
                                AppUtils.showToast(context, jObject.getString("msg"));
                                // If msg is absent, getString throws before this call and the
                                // catch reports code 2 instead, so the listener is still called
                                // once.
                                listener.onResult("", 1);
                            }
                        } catch (JSONException e) {
                            // A JSON parse error is shown, and reported as a failed request.
                            AppUtils.showToast(context, e.toString());
                            listener.onResult("", 2);
                        }
                    }

                });
    }

    public interface OnWorkResultListener {

        void onResult(String data, int code);
    }

}
