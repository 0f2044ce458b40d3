/*
 * Signs in with a mobile number and SMS code. For accounts without an avatar, it also uploads a
 * bundled default head image and updates the user record before reporting success. Control flows
 * from `loginByMobile` through the HTTP callback to `uploadDefaultAvatar`, then
 * UploadHeadImgThread, then `onResult`, then UpdateUserTask, then `onLoginSuccess`, and finally to
 * the LoginCallback. The caller supplies the wait dialog, which stays open across these steps and
 * is closed at whichever step ends the chain. One shared UserInfo is filled in place along the
 * way.
 */
package com.norrorix.work.jiumanstore.thread.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.thread.account.UpdateUserTask;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.file.FileUtil;
import com.norrorix.work.jiumanstore.utils.listener.AvatarCallback;
import com.norrorix.work.jiumanstore.utils.listener.LoginCallback;
import com.norrorix.work.jiumanstore.utils.listener.LoginSuccessListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsLoginThread implements DialogInterface.OnCancelListener,AvatarCallback,LoginSuccessListener {
    private String requestTag = SmsLoginThread.class.getSimpleName() + System.currentTimeMillis();
    private UserInfo user = new UserInfo();
    private Context context;
    private LoginCallback callback;
    private String mobile = "";
    private String code = "";
    private WaitDialog loadingDialog;
    /**
     * Set only when the default bitmap decodes, otherwise left null when the upload is started.
     */
    private File avatarFile;

    public SmsLoginThread(Context context, LoginCallback callback, String mobile, String code,UserInfo user,WaitDialog loadingDialog) {
        this.context = context;
        this.callback = callback;
        this.mobile = mobile;
        this.code = code;
        this.user = user;
        // The dialog belongs to the caller, but this constructor overwrites its message,
        // cancelability and cancel listener.
        this.loadingDialog = loadingDialog;
        this.loadingDialog.setMessage(R.string.jm_login_loading_dialog_str);
        this.loadingDialog.setCancelable(true);
        this.loadingDialog.setOnCancelListener(this);
    }

    public void loginByMobile() {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "User");
        params.put("a", "loginByMobile");
        params.put("id", "");
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("apptype", "3");
        HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params).tag(requestTag).build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onResponse(String response) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getInt("code") != 200) {
                                    AppUtils.dispatchCallback(loadingDialog);
                                    callback.onLoginFailed(jsonObject.optString("msg"));
                                    // The early return stops the failure path from reaching the
                                    // avatar check below.
                                    return;
                                } else {// 登陆成功
                                    JsonParser.getInstance().parseUser(context, jsonObject, user);
                                    // On success control falls through past the try block to the
                                    // avatar check, with the dialog still open.
                                    AppUtils.saveLoginUserId(context, user.mRealUserId);
                                }
                            } catch (JSONException e) {
                                AppUtils.dispatchCallback(loadingDialog);
                                AppUtils.showLoading(context,e.toString());
                                // The return keeps a parse failure from reporting a login success.
                                return;
                            }
                            // Users without an avatar get the default head image uploaded first
                            if(user.mAvatarImage.isEmpty() || user.mAvatarImage.endsWith(File.separator)){
                                // An avatar value ending in a path separator also counts as
                                // missing. For example, "" and "avatars/" both trigger the upload.
                                // The return leaves the dialog open until `onLoginSuccess` closes
                                // it.
                                uploadDefaultAvatar();
                                return;
                            }
                            // Users who already have an avatar finish here without any further
                            // requests.
                            AppUtils.dispatchCallback(loadingDialog);
                            callback.onLoginSucceeded(user);
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e) {
                        Log.d("www.store.example", "AuthLoginThread.start " + e.toString());
                        if (context != null && !((Activity) context).isFinishing() && loadingDialog != null) {
                            AppUtils.dispatchCallback(loadingDialog);
                            AppUtils.showLoading(context,e.toString());
                        }
                    }
                });
    }

    /**
     * Writes the bundled head image into the cache directory as headimage.png and uploads it. The
     * file path is built by plain concatenation, so it names the saved file only when the cache
     * directory path ends in a separator.
     */
    private void uploadDefaultAvatar() {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_normal_headimg);
        if (bitmap != null) {
            String photoDirPath = FileUtil.getInstance().getCacheDir(context);
            FileUtil.getInstance().saveBitmap(bitmap,photoDirPath,"headimage.png",0);
            avatarFile = new File(photoDirPath + "headimage.png");
        }
        // Passing no dialog and `this` as the callback means the result arrives in `onResult`.
        // Position 1 is what comes back on success, and the user's id is sent with the upload.
        UploadHeadImgThread uploadHeadImgThread = new UploadHeadImgThread(context, this, null, avatarFile, user.mUserId,1);
        uploadHeadImgThread.uploadHeadImage();
    }

    /**
     * Cancels only the login request's tag; the later avatar upload uses its own tag.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        AppUtils.dispatchCallback(loadingDialog);
        HttpClient.getInstance().cancelTag(requestTag);
    }

    /**
     * Handles the avatar upload outcome. -1001 is the failure value UploadHeadImgThread reports,
     * and on failure login still completes without an avatar.
     */
    @Override
    public void onResult(int position, String imagePath) {
        if (position == -1001) { // the default avatar was not uploaded: the login stands without it
            onLoginSuccess(user);
            return;
        }
        user.mAvatarImage = imagePath;
        // The full path is the user's prefix plus the returned name. For example, prefix "img/"
        // and name "a.png" give "img/a.png".
        user.mAvatarImagePath = user.mAvatarImagePre + imagePath;
        // The update task gets this object as its LoginSuccessListener and the caller's dialog, so
        // its completion comes back through `onLoginSuccess`.
        UpdateUserTask task = new UpdateUserTask(context,this,user,"",user.mUserId,loadingDialog);
        task.updateUser();
    }

    /**
     * The last step of the avatar chain: it closes the dialog and reports the user it is given to
     * the LoginCallback.
     */
    @Override
    public void onLoginSuccess(UserInfo user) {
        AppUtils.dispatchCallback(loadingDialog);
        callback.onLoginSucceeded(user);
    }
}
