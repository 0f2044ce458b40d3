/*
 * Signs a user in with a mobile number and password through one asynchronous POST, while a
 * cancellable wait dialog is on screen. The constructor encodes the password and routes the
 * dialog's cancel event back to this object. `login()` then sends the request. On success its
 * callback fills the caller's UserInfo, stores the user id and reports success; otherwise it
 * reports the server message as a failure. Cancelling the dialog cancels the request by its tag.
 * The context must be an Activity, because both callbacks cast it.
 */
package com.norrorix.work.jiumanstore.thread.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.tool.PasswordEncoder;
import com.norrorix.work.jiumanstore.utils.listener.LoginCallback;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordLoginThread implements DialogInterface.OnCancelListener {
    /**
     * The class name plus the construction time in milliseconds gives each instance its own tag,
     * so `onCancel` cancels only this object's request.
     */
    private String requestTag = PasswordLoginThread.class.getSimpleName() + System.currentTimeMillis();
    /**
     * The constructor replaces this default with the caller's UserInfo. That same object is filled
     * in place on success and passed back through `onLoginSucceeded`.
     */
    private UserInfo user = new UserInfo();
    private Context context;
    private LoginCallback callback;
    private String mobile = "";
    private String password = "";
    private WaitDialog loadingDialog;

    public PasswordLoginThread(Context context, LoginCallback callback, String mobile, String pwd, UserInfo user) {
        this.context = context;
        this.callback = callback;
        this.mobile = mobile;
        // Only the encoded, lower-cased form of the password is kept and sent; the raw `pwd` is
        // not stored.
        this.password = PasswordEncoder.encode(pwd).toLowerCase();
        this.user = user;
        loadingDialog = new WaitDialog(context);
        loadingDialog.setMessage(R.string.jm_login_loading_dialog_str);
        loadingDialog.setCancelable(true);
        // Cancelling the dialog routes to `onCancel` below, which closes the dialog and drops the
        // pending request.
        loadingDialog.setOnCancelListener(this);
    }

    public void login() {
        // The shared common parameters come first; "c" and "a" then select the server action, and
        // "id" is sent empty.
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "User");
        params.put("a", "loginmobile");
        params.put("id", "");
        params.put("mobile", mobile);
        params.put("password", password);
        HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params).tag(requestTag).build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("dev", "密码登录获取id onResponse: " + response);
                        // A reply that arrives after the Activity is finishing is ignored, so
                        // neither the dialog nor the callback is touched.
                        if (context != null && !((Activity) context).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Any code other than 200 is a failure. A missing "code" key makes
                                // `getInt` throw, which falls into the catch below.
                                if (jsonObject.getInt("code") != 200) {
                                    AppUtils.dispatchCallback(loadingDialog);
                                    callback.onLoginFailed(jsonObject.optString("msg"));
                                } else {// 登陆成功
                                    // The user is parsed and its id saved before the dialog closes
                                    // and success is reported, so the listener receives a filled
                                    // UserInfo.
                                    JsonParser.getInstance().parseUser(context, jsonObject, user);
                                    AppUtils.saveLoginUserId(context, user.mRealUserId);
                                    AppUtils.dispatchCallback(loadingDialog);
                                    callback.onLoginSucceeded(user);
                                }
                            } catch (JSONException e) {
                                AppUtils.dispatchCallback(loadingDialog);
                                // On a malformed reply no LoginCallback method is called; only the
                                // exception text is shown.
                                AppUtils.showLoading(context, e.toString());
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d("www.store.example", "AuthLoginThread.start " + e.toString());
                        // A network error closes the dialog and shows the error text, but never
                        // calls the LoginCallback.
                        if (context != null && !((Activity) context).isFinishing() && loadingDialog != null) {
                            AppUtils.dispatchCallback(loadingDialog);
                            AppUtils.showLoading(context, e.toString());
                        }
                    }
                });
    }

    /**
     * Runs when the user cancels the wait dialog: it closes the dialog and cancels the tagged
     * request.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        AppUtils.dispatchCallback(loadingDialog);
        HttpClient.getInstance().cancelTag(requestTag);
    }
}
