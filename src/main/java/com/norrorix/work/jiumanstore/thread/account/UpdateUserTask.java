/*
 * Sends a user's edited profile to the server and, once the server accepts it, passes the updated
 * UserInfo to LoginSuccessListener.onLoginSuccess. The constructor optionally takes over a
 * WaitDialog, making it cancelable with this object as cancel listener. updateUser posts name,
 * sex, WeChat, avatar and identity, plus an encoded password when one is given. On success the
 * callback writes the accepted password and the full avatar path back into the same UserInfo
 * before notifying the listener.
 */
package com.norrorix.work.jiumanstore.thread.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.LoginSuccessListener;
import com.norrorix.work.jiumanstore.utils.tool.PasswordEncoder;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserTask implements DialogInterface.OnCancelListener {

    public static final String requestTag = UpdateUserTask.class.getSimpleName() + System.currentTimeMillis();
    /**
     * Milliseconds, so 60000 gives a 60 s limit that is applied separately to connect, read and
     * write.
     */
    private final int timeoutMillis = 60000;
    private LoginSuccessListener userInfoListener;
    private Context context;
    private WaitDialog dialog;
    private UserInfo userInfo;
    private String password = "";
    private String userId = "";

    public UpdateUserTask(Context context, LoginSuccessListener userInfoListener, UserInfo userInfo, String password, String userId, WaitDialog dialog) {
        this.context = context;
        this.userInfoListener = userInfoListener;
        this.userInfo = userInfo;
        this.password = password;
        this.userId = userId;
        // A null dialog is allowed; it is then left unconfigured, and the callbacks still hand the
        // null field to dispatchCallback.
        if (dialog != null) {
            this.dialog = dialog;
            this.dialog.setCancelable(true);
            this.dialog.setOnCancelListener(this);
            this.dialog.setMessage(R.string.jm_wait_for_updete_message_str);
        }
    }

    public void updateUser() {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "User");
        params.put("a", "updateuser");
        params.put("id", userId);
        params.put("uname", userInfo.mName);
        params.put("sex", userInfo.mSex);
        params.put("wx", userInfo.mWeChat);
        // An empty password leaves the parameter out entirely; a non-empty one is sent through
        // PasswordEncoder and lowercased.
        if (!password.isEmpty()) {
            params.put("password", PasswordEncoder.encode(password).toLowerCase());
        }
        params.put("headimg", userInfo.mAvatarImage);
        params.put("identity", String.valueOf(userInfo.mIdentity));

        HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params).tag(requestTag).build().connectTimeout(timeoutMillis).readTimeout(timeoutMillis)
                .writeTimeout(timeoutMillis).enqueue(new HttpCallback() {
            @Override
            public void onAfter() {
                AppUtils.dispatchCallback(dialog);
            }

            @Override
            public void onError(Call call, Exception e) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                // The error text is shown only when a dialog was supplied; without one the failure
                // goes unreported.
                if (dialog != null) {
                    AppUtils.dispatchCallback(dialog);
                    AppUtils.showLoading(context, e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                Log.d("www.store.example", "UpdateUserThread  " + response);
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int code = jsonObj.getInt("code");
                    // Code 0 means rejection; any other value is taken as success.
                    if (code == 0) {
                        AppUtils.showLoading(context, jsonObj.getString("msg"));
                        AppUtils.dispatchCallback(dialog);
                    } else {
                        if (!password.isEmpty()) {
                            // The plain password is kept on the UserInfo only when one was sent,
                            // so a profile-only update keeps the earlier value.
                            userInfo.mReallyPassword = password;
                        }
                        // Joins prefix and file name, e.g. prefix "img/" and image "a.jpg" give
                        // "img/a.jpg".
                        userInfo.mAvatarImagePath = userInfo.mAvatarImagePre + userInfo.mAvatarImage;
                        if (userInfoListener != null) {
                            userInfoListener.onLoginSuccess(userInfo);
                        }
                    }
                } catch (JSONException e) {
                    AppUtils.showLoading(context, e.toString());
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Hands this task's own dialog, not the argument, to dispatchCallback, then drops every
        // request carrying this class's shared static tag.
        AppUtils.dispatchCallback(this.dialog);
        HttpClient.getInstance().cancelTag(requestTag);
    }
}
