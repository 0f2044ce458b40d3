/*
 * Loads the first 10 lessons that can be ordered at the same school as a given lesson, excluding
 * that lesson itself. It appends them to the caller's list and fills the caller's SchoolInfo from
 * the reply. The school fields are written before the success check, so even a rejected reply
 * updates them. `onAction(position, position)` fires after any reply whose "success" and "code"
 * can be read. Network and parse errors only show a toast.
 */
package com.norrorix.work.jiumanstore.thread.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.bean.LessonInfo;
import com.norrorix.work.jiumanstore.bean.SchoolInfo;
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

public class LessonOrderThread implements DialogInterface.OnCancelListener {
    private final String requestTag = LessonOrderThread.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private ActionListener callback;
    /**
     * The constructor replaces this default; its lesson id and school id drive the query.
     */
    private LessonInfo lesson = new LessonInfo();
    private int position;

    public LessonOrderThread(Context context,ActionListener callback,LessonInfo lessonInfo,int position) {
        this.context = context;
        this.callback = callback;
        this.lesson = lessonInfo;
        this.position = position;
    }

    public void loadLessons(final ArrayList<LessonInfo> lessons, final SchoolInfo school) {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "Lesson");
        params.put("a", "QueryLessonCanOrder");

        // Excludes the given lesson from the results while "rid" limits them to its school.
        params.put("removelessonid", String.valueOf(lesson.mLessonId));
        params.put("rid", String.valueOf(lesson.mSchoolId));

        // Only page 1 of 10 is fetched; any further lessons are not loaded.
        params.put("pageno", "1");
        params.put("pagesize", "10");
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
                                // Read with `getString` before the success check, so a reply
                                // without "imgprefix" goes straight to the catch. That leaves the
                                // school unchanged and calls no callback.
                                String imgprefix = jsonObject.getString("imgprefix");
                                school.mSchoolName = UrlCodec.decodeUrl(jsonObject
                                        .optString("roomname"));
                                school.mSchoolHeadPath = imgprefix + jsonObject.optString("roomfaceimg");
                                // Stored as the reply's string, or "" when "rid" is absent.
                                school.mSchoolId = jsonObject.optString("rid");
                                if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                                    JsonParser.getInstance().parseLessons(context,jsonArray,lessons,imgprefix,0);
                                    callback.onAction(position,position);
                                } else {
                                    // A rejected reply still notifies the caller, with the lesson
                                    // list untouched but the school fields already set.
                                    callback.onAction(position,position);
                                }
                            } catch (JSONException e) {
                                // Parse errors are only shown; `onAction` is not called.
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
