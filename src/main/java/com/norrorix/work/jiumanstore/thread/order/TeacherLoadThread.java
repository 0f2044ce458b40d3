/*
 * Looks up the teachers for one lesson at its school and parses them into a list held by this
 * object. The first teacher becomes the lesson's teacher. The caller's LessonInfo is updated in
 * place and the caller is told through `onAction(position, position)`, but only when the reply
 * reports success with code 200. A rejected reply calls nothing, and network or parse errors only
 * show a toast.
 */
package com.norrorix.work.jiumanstore.thread.order;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.bean.LessonInfo;
import com.norrorix.work.jiumanstore.bean.TeacherInfo;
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

public class TeacherLoadThread implements DialogInterface.OnCancelListener {
    private final String requestTag = TeacherLoadThread.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private ActionListener callback;
    /**
     * The constructor replaces this default; the object is the caller's, so setting `mTeacherInfo`
     * below is visible to it.
     */
    private LessonInfo lesson = new LessonInfo();
    private int position;
    /**
     * Kept per instance and never cleared here; only its first element is used.
     */
    private ArrayList<TeacherInfo> teachers = new ArrayList<>();

    public TeacherLoadThread(Context context,ActionListener callback,LessonInfo lessonInfo,int position) {
        this.context = context;
        this.callback = callback;
        this.lesson = lessonInfo;
        this.position = position;
    }

    public void loadTeachers() {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "Teacher");
        params.put("a", "QueryLessonTeacher");

        // Both ids come from the lesson and are sent as strings.
        params.put("rid", String.valueOf(lesson.mSchoolId));
        params.put("lessonid", String.valueOf(lesson.mLessonId));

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
                                    String imgprefix = jsonObject.getString("imgprefix");
                                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                                    JsonParser.getInstance().parseTeachers(context,jsonArray,teachers,imgprefix,1);
                                    // An empty result leaves the lesson's current teacher
                                    // unchanged, though the callback still fires.
                                    if (!teachers.isEmpty()) {
                                        lesson.mTeacherInfo = teachers.get(0);
                                    }
                                    // Only this success branch notifies the caller; a rejected
                                    // reply returns silently.
                                    callback.onAction(position,position);
                                }
                            } catch (JSONException e) {
                                AppUtils.showToast(context, e.toString());
                            }
                        }
                    }
                });
    }

    /**
     * Cancels the tagged request; this class does not attach itself to any dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        HttpClient.getInstance().cancelTag(requestTag);
    }
}
