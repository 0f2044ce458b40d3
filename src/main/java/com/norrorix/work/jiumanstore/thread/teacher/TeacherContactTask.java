/*
 * Loads a teacher's contact details for a lesson into a caller-supplied TeacherInfo, then asks the
 * screen to refresh the entry it came from. The constructor stores rid, lessonId and the selected
 * position and index. queryTeacherContact posts rid and lessonid, then hands the JSON and
 * teacherInfo to JsonParser.parseTeacher. It then calls ActionListener.onAction with the stored
 * position and index.
 */
package com.norrorix.work.jiumanstore.thread.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.bean.TeacherInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.ActionListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherContactTask implements DialogInterface.OnCancelListener {

    /**
     * An instance field, unlike the static tags in the other tasks, so onCancel cancels only this
     * object's query.
     */
    private final String requestTag = TeacherContactTask.class.getSimpleName() + System.currentTimeMillis();
    private ActionListener refreshListener;
    private Context context;

    private int rid;
    private int lessonId;
    /**
     * selectedPosition and selectedIndex are never sent to the server; they are only handed back
     * to the listener after parsing.
     */
    private int selectedPosition;
    private int selectedIndex;

    public TeacherContactTask(Context context, ActionListener refreshListener, int lessonId, int rid, int selectedPosition, int selectedIndex) {
        this.context = context;
        this.refreshListener = refreshListener;
        this.lessonId = lessonId;
        this.rid = rid;
        this.selectedPosition = selectedPosition;
        this.selectedIndex = selectedIndex;
    }

    public void queryTeacherContact(final TeacherInfo teacherInfo) {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "User");
        params.put("a", "QueryTeacherContactInfo");
        params.put("rid", String.valueOf(rid));
        params.put("lessonid", String.valueOf(lessonId));
        HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params).tag(requestTag).build().enqueue(new HttpCallback() {
            @Override
            public void onError(Call call, Exception e) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                AppUtils.showToast(context, e.toString());
            }

            @Override
            public void onResponse(String response) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // The response's code field is not checked here; onAction follows as long as
                    // parseTeacher throws no JSONException.
                    JsonParser.getInstance().parseTeacher(context, json, teacherInfo);
                    refreshListener.onAction(selectedPosition, selectedIndex);
                } catch (JSONException e) {
                    // On a parse failure the exception text is toasted and the refresh is skipped.
                    AppUtils.showToast(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The class never attaches itself to a dialog, so a caller must register it as a cancel
        // listener for this to run.
        HttpClient.getInstance().cancelTag(requestTag);
    }
}
