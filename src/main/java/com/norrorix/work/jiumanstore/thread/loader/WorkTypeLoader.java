/*
 * Loads course subjects from the server into a list supplied by the caller, reading the response's
 * "list" array. It reports through an ActionListener: resultCode on success and -1001 on any
 * failure, with a toast for errors. Every parsed response also updates AppConfig.showPrice.
 * Canceling the dialog it listens to cancels the request by its tag.
 */
package com.norrorix.work.jiumanstore.thread.loader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.bean.WorkTypeInfo;
import com.norrorix.work.jiumanstore.utils.AppConfig;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.ActionListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkTypeLoader implements DialogInterface.OnCancelListener{
    private Context context;
    private int resultCode;
    private ActionListener callback;
    /**
     * Unique per loader unless two are created in the same millisecond; the request is sent with
     * it so that onCancel can stop it.
     */
    private final String tag = WorkTypeLoader.class.getSimpleName() + System.currentTimeMillis();

    public WorkTypeLoader(Context context, ActionListener callback, int resultCode){
        this.context = context;
        this.callback = callback;
        this.resultCode = resultCode;
    }

    /**
     * 获取课程学科
     *
     * @param workTypes 用于保存信息的list
     */
    public void loadWorkTypes(final ArrayList<WorkTypeInfo> workTypes) {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "CourseWork");
        params.put("a", "QueryCourseSubject");
        HttpClient.post().url("http://edu.example:8081/indexapp.php").params(params).tag(tag).build().execute(new HttpCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // A null or finishing activity drops the error silently; context must be an
                // Activity, as it is cast here.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                callback.onAction(-1001, 0);
                AppUtils.showToast(context, e.toString());
            }

           @Override
            public void onResponse(String response) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // Read before success is checked, so an error response can still switch prices
                    // on or off; an absent key means false.
                    AppConfig.showPrice = json.optInt("showprice", 0) == 1;
                    if (json.getBoolean("success") && json.getInt("code") == 200) {
                        JSONArray jsonArray = json.getJSONArray("list");
                        JsonParser.getInstance().parseWorkTypes(context, jsonArray, workTypes);
                        // This loader always passes 0 as the second argument; only the first value
                        // tells success from failure.
                        callback.onAction(resultCode, 0);
                    } else {
                        callback.onAction(-1001, 0);
                        // An error response without "msg" throws here and goes to the catch, which
                        // tells the listener of the failure a second time.
                        AppUtils.showToast(context, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    callback.onAction(-1001, 0);
                    AppUtils.showToast(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels, through HttpClient, the requests posted with this loader's tag.
        HttpClient.getInstance().cancelTag(tag);
    }
}
