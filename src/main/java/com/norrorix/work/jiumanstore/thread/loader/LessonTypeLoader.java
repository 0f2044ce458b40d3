/*
 * Loads lesson types from the server into a list supplied by the caller and reports the outcome
 * through an ActionListener. Success passes resultCode and any error passes -1001, each with 0 as
 * the second value, and failures also show a toast. The key given to the constructor picks which
 * array of the response is parsed. As a dialog cancel listener it cancels the request by its tag.
 */
package com.norrorix.work.jiumanstore.thread.loader;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.bean.LessonTypeInfo;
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

public class LessonTypeLoader implements DialogInterface.OnCancelListener {
    /**
     * Names of arrays a response may carry; pass one as key so that loadLessonTypes parses that
     * array, for example "mainlist" reads the response's mainlist array.
     */
    public static String KEY_LIST = "list", KEY_MAIN_LIST = "mainlist", KEY_TEACHER_TYPE_LIST = "teachertypelist", KEY_LESSON_LIST = "lessonlist";
    private ActionListener callback;
    private Context context;
    private int resultCode;
    /**
     * Class name plus creation time in milliseconds, so onCancel stops only this loader's
     * requests; two loaders made in the same millisecond share a tag.
     */
    private final String tag = LessonTypeLoader.class.getSimpleName() + System.currentTimeMillis();
    private String key = "";

    public LessonTypeLoader(Context context, ActionListener callback, int resultCode, String key){
        this.context = context;
        this.callback = callback;
        this.resultCode = resultCode;
        this.key = key;
    }

    /**
     * 获取课程类型
     *
     * @param lessonTypes 用于保存信息的list
     */
    public void loadLessonTypes(final ArrayList<LessonTypeInfo> lessonTypes) {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "room");
        params.put("a", "gethometypes");
        HttpClient.post().url("http://edu.example:8081/indexapp.php").params(params).tag(tag).build().execute(new HttpCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // context is cast to Activity, so it must be one; a null or finishing context
                // drops the result without telling the listener.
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
                    // Set before the success check, so even a failure response updates the flag; a
                    // missing showprice counts as 0, which gives false.
                    AppConfig.showPrice = json.optInt("showprice", 0) == 1;
                    if (json.getBoolean("success") && json.getInt("code") == 200) {
                        String imgPrefix = json.getString("imgprefix");
                        JSONArray jsonArray = json.getJSONArray(key);
                        JsonParser.getInstance().parseLessonTypes(context, jsonArray, lessonTypes, imgPrefix);
                        callback.onAction(resultCode, 0);
                    } else {
                        callback.onAction(-1001, 0);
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
        HttpClient.getInstance().cancelTag(tag);
    }
}
