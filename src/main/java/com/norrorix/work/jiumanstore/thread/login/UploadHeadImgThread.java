/*
 * Uploads one file as a multipart POST with 60-second connect, read and write timeouts. It reports
 * back through `AvatarCallback.onResult`. On success the caller's position and the server's image
 * name are returned, and the optional dialog is left for the caller to close. A network error, a
 * rejection or an unreadable reply closes the dialog, shows a toast and reports -1001 with the
 * message. When the Activity is finishing, the callback is not called at all.
 */
package com.norrorix.work.jiumanstore.thread.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.dialog.TextDialog;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.tool.PasswordEncoder;
import com.norrorix.work.jiumanstore.utils.listener.AvatarCallback;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads an avatar; the callback gets (position, image name), or (-1001, the error) when it fails.
 */
public class UploadHeadImgThread implements DialogInterface.OnCancelListener {

    /**
     * Applied to all three timeouts of the upload call.
     */
    private final int timeoutMs = 60000;
    private File file;
    private String fileName = "";
    private String userId = "";
    private final String requestTag = UploadHeadImgThread.class.getSimpleName() + System.currentTimeMillis();
    /**
     * May be null; the constructor sets its text only when a dialog is given.
     */
    private TextDialog waitDialog;
    private Context context;
    /**
     * Echoed back to the callback only on success; failures always report -1001 instead.
     */
    private int position;
    private AvatarCallback callback;

    public UploadHeadImgThread(Context context,AvatarCallback callback,TextDialog waitDialog,File file,String userId,int position) {
        this.context = context;
        this.callback = callback;
        this.file = file;
        this.userId = userId;
        this.position = position;
        if(waitDialog != null){
            this.waitDialog = waitDialog;
            this.waitDialog.setText(R.string.jm_wait_for_upload_head_str);
        }
        // The derived name is used both as the "filename" parameter and as the multipart file
        // name.
        fileName = PasswordEncoder.getFileName(file);
    }

    public void uploadHeadImage() {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("filename", fileName);
        // `TextUtils.isEmpty` treats null and "" alike, so the "id" parameter is left out in both
        // cases.
        if(!TextUtils.isEmpty(userId)){
            params.put("id",userId);
        }
        // The server action is carried in the URL query string rather than in the "c" and "a"
        // parameters.
        HttpClient.upload()
                .url("http://edu.store.example:8081/indexapp.php?c=Upload&a=UploadFile")
                .addFile("file",fileName,file)
                .params(params)
                .tag(requestTag)
                .build().connectTimeout(timeoutMs)
                .readTimeout(timeoutMs)
                .writeTimeout(timeoutMs)
                .enqueue(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            AppUtils.dispatchTaskCallback(waitDialog);
                            AppUtils.showToast(context,e.toString());
                            callback.onResult(-1001, e.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Both "success" and a 200 code are required. Because of the
                                // short-circuit, `getInt` runs only when `success` is true, and a
                                // missing key throws into the catch.
                                if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                    String image = jsonObject.getString("image");
                                    // The dialog is not closed on success; the callback's owner
                                    // continues the flow.
                                    callback.onResult(position,image);
                                } else {
                                    AppUtils.dispatchTaskCallback(waitDialog);
                                    AppUtils.showToast(context, jsonObject.getString("msg"));
                                    // If "msg" is absent, the `getString` in the toast line throws
                                    // first. The catch then reports the exception text instead.
                                    callback.onResult(-1001, jsonObject.getString("msg"));
                                }
                            }catch (JSONException e){
                                Log.d("www.store.example", " UploadHeadImgThread.start  " + e.toString());
                                AppUtils.dispatchTaskCallback(waitDialog);
                                AppUtils.showToast(context, e.toString());
                                callback.onResult(-1001, e.toString());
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
