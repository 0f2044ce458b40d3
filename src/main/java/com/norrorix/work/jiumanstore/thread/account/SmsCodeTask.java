/*
 * Requests a verification SMS for one mobile number and reports success back through
 * MessageListener.onSmsSent with the position given at construction. sendSms posts the number, and
 * the callbacks show errors through AppUtils.showLoading. They do nothing once the Activity is
 * finishing.
 */
package com.norrorix.work.jiumanstore.thread.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.MessageListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsCodeTask implements DialogInterface.OnCancelListener {

    public static final String requestTag = SmsCodeTask.class.getSimpleName() + System.currentTimeMillis();
    private MessageListener smsListener;
    private Context context;
    private String mobile = "";
    private int position;

    public SmsCodeTask(Context context, MessageListener smsListener, String mobile, int position) {
        this.context = context;
        this.smsListener = smsListener;
        this.mobile = mobile;
        this.position = position;
    }

    public void sendSms() {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "sendMessage");
        params.put("a", "sendSms");
        params.put("mobile", mobile);
        // id is always empty and type always "0" for every request from this class.
        params.put("id", "");
        params.put("type", "0");
        HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params).tag(requestTag).build().enqueue(new HttpCallback() {
            @Override
            public void onAfter() {

            }

            @Override
            public void onError(Call call, Exception e) {
                // context must be an Activity, because both callbacks cast it before checking
                // isFinishing.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                AppUtils.showLoading(context, e.toString());
            }


            @Override
            public void onResponse(String response) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // Only code 0 counts as failure; any other code value is treated as sent and
                    // passes position back to the listener.
                    if (json.getInt("code") == 0) {     //表示失败
                        AppUtils.showLoading(context, json.getString("msg"));
                    } else { //发送成功
                        smsListener.onSmsSent(position);
                    }
                } catch (JSONException e) {
                    AppUtils.showLoading(context, e.toString());
                }
            }

        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The class never registers itself on a dialog, so this cancel takes effect only when a
        // caller attaches it as a cancel listener.
        HttpClient.getInstance().cancelTag(requestTag);
    }
}
