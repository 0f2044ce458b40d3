/*
 * Fetches the first page, up to 50, of classes that can be ordered for one lesson, optionally
 * limited to one school. The classes are appended to the caller's list. The reply also describes
 * one teacher, which is built into a TeacherInfo and handed to the parser together with the class
 * array. The caller hears of completion through `ActionListener.onAction(position, 0)` whenever
 * "success" and "code" can be read, whatever their values, so it must check the list itself.
 * Network and parse errors only show a toast.
 */
package com.norrorix.work.jiumanstore.thread.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.bean.ClassInfo;
import com.norrorix.work.jiumanstore.bean.TeacherInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.UrlCodec;
import com.norrorix.work.jiumanstore.utils.listener.ActionListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassOrderThread implements DialogInterface.OnCancelListener {
    private final String requestTag = ClassOrderThread.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private ActionListener callback;
    private int position;
    private int lessonId;
    private int schoolId;

    public ClassOrderThread(Context context, ActionListener callback, int lessonId, int schoolId, int position) {
        this.context = context;
        this.callback = callback;
        this.lessonId = lessonId;
        this.schoolId = schoolId;
        this.position = position;
    }

    /**
     * The caller's list is filled asynchronously, so it should be read only after `onAction`
     * fires.
     */
    public void loadClasses(final ArrayList<ClassInfo> classes) {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "Lesson");
        params.put("a", "QueryClassCanOrder");

        // For a school id of zero or below, "rid" is omitted entirely.
        if (schoolId > 0) {
            params.put("rid", String.valueOf(schoolId));
        }

        // Only page 1 is requested, so any classes beyond the first 50 are not loaded.
        params.put("pageno", "1");
        params.put("pagesize", "50");
        params.put("lessonid", String.valueOf(lessonId));
        params.put("democlass", String.valueOf(1));

        HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params).tag(requestTag).build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            AppUtils.showToast(context, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                    // The image prefix is required (`getString` throws) while the
                                    // teacher fields are optional (`optString` gives "").
                                    String imgprefix = jsonObject.getString("imgprefix");
                                    JSONArray classArray = jsonObject.getJSONArray("list");

                                    TeacherInfo teacherInfo = new TeacherInfo();
                                    teacherInfo.mUserId = jsonObject.optString("teacheruserid");
                                    teacherInfo.mTeacherName = UrlCodec.decodeUrl(jsonObject
                                            .optString("teachername"));
                                    // For example, prefix "p/" and face image "t.jpg" give
                                    // "p/t.jpg"; with no face image the value is just "p/".
                                    teacherInfo.mFaceimg = imgprefix + jsonObject.optString("teacherfaceimg");
                                    JsonParser.getInstance().parseClasses(context,classArray,classes,teacherInfo,imgprefix,0);
                                    callback.onAction(position,0);
                                } else {
                                    // A rejected reply reports the same arguments as success,
                                    // leaving the list unchanged.
                                    callback.onAction(position,0);
                                }
                            } catch (JSONException e) {
                                // A parse failure shows a toast and never calls `onAction`.
                                AppUtils.showToast(context, e.toString());
                            }
                        }
                    }
                });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        HttpClient.getInstance().cancelTag(requestTag);
    }
}
