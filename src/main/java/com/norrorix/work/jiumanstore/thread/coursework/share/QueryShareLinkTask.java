/*
 * Requests share content for a course from the server and passes it to a ShareDialogListener.
 * queryShareLink posts the common parameters with the QueryCourseShareLink action and the share
 * type, adding the course work id only for type 2. A successful reply delivers the decoded title
 * and description, the link, the image, the share id and the caller's list position. Server
 * refusals, parse failures and network errors only pass a message to AppUtils.showLoading, and
 * only while the activity is not finishing.
 */
package com.norrorix.work.jiumanstore.thread.coursework.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.UrlCodec;
import com.norrorix.work.jiumanstore.utils.listener.ShareDialogListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import okhttp3.Call;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 查询分享连接
 */
public class QueryShareLinkTask implements DialogInterface.OnCancelListener {

    public static final String TAG = QueryShareLinkTask.class.getSimpleName() + System.currentTimeMillis();
    private Context context;
    private ShareDialogListener shareListener;
    private int type;
    private int position;
    private String courseWorkId = "";

    public QueryShareLinkTask(Context context, ShareDialogListener shareListener, int type, String courseWorkId, int position) {
        this.context = context;
        this.shareListener = shareListener;
        this.type = type;
        this.courseWorkId = courseWorkId;
        this.position = position;
    }

    public void queryShareLink() {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "CourseWork");
        params.put("a", "QueryCourseShareLink");
        params.put("type", String.valueOf(type));
        // For any type other than 2, the courseWorkId given to the constructor is not sent.
        if (type == 2) {
            params.put("coursework_id", courseWorkId);
        }
        HttpClient.post()
                .url("http://edu.coursestore.example:8081/indexapp.php")
                .params(params)
                .tag(TAG)
                .build()
                .enqueue(new HttpCallback(){

            @Override
            public void onResponse(String responseBody) {
                if (context != null) {
                    if (!((Activity) context).isFinishing()) {
                        try {
                            JSONObject json = new JSONObject(responseBody);
                            // getBoolean throws JSONException when success is missing or not a
                            // boolean, so such a reply shows the exception text instead of the msg
                            // field.
                            if (json.getBoolean("success")) {
                                // Only the title and description go through UrlCodec.decodeUrl;
                                // link and shareImg are passed on as received, and position is
                                // returned unchanged from the constructor.
                                shareListener.onShare(UrlCodec.decodeUrl(json.optString("sharetitle")), UrlCodec.decodeUrl(json.optString("sharedesc")), json.optString("link"), json.optString("shareImg"), json.optInt("share_id"), position);
                            } else {
                                AppUtils.showLoading(context, json.optString("msg"));
                            }
                        } catch (JSONException e) {
                            AppUtils.showLoading(context, e.toString());
                        }
                    }
                }
            }

            @Override
            public void onError(Call httpCall, Exception e) {
                // A network error shows the exception text only while the activity is not
                // finishing; the listener is not called.
                if (context != null) {
                    if (!((Activity) context).isFinishing()) {
                        AppUtils.showLoading(context, e.toString());
                    }
                }
            }

        });
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        HttpClient.getInstance().cancelTag(TAG);
    }

}
