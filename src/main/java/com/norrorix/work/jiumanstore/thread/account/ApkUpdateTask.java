/*
 * Asks the server whether a newer APK than the installed one exists and hands any update it finds
 * to an UpdateListener. The constructor reads the installed versionCode and versionName, and in
 * mode 2 it prepares a cancelable WaitDialog. checkUpdate posts both values, and its callback
 * compares the server's version_code with the installed one. It records the outcome in
 * PreferenceHelper under "updatestate", "apkPath" and "apkSize". dialogMode decides whether the
 * user sees feedback: only mode 2 shows toasts for errors, for "already latest" and for server
 * messages.
 */
package com.norrorix.work.jiumanstore.thread.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.thread.download.DownloadTaskManager;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.PreferenceHelper;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApkUpdateTask implements DialogInterface.OnCancelListener {

    /**
     * Static, so it is computed once when the class is initialized and shared by every instance;
     * cancelTag in onCancel therefore drops any pending check started by this class, not only this
     * instance's.
     */
    public static final String requestTag = ApkUpdateTask.class.getSimpleName() + System.currentTimeMillis();
    /**
     * 对话框的显示方式,说明这个方法是手动检查更新还是自动检查更新
     */
    private int dialogMode;
    private UpdateListener updateListener;
    private Context context;
    private WaitDialog progressDialog;
    /**
     * Stays 0, with versionName left as "", when the package lookup fails, so the server then
     * receives version 0.
     */
    private int versionCode;
    private String versionName = "";

    public ApkUpdateTask(Context context, UpdateListener updateListener, int dialogMode) {
        this.context = context;
        this.updateListener = updateListener;
        this.dialogMode = dialogMode;
        // 模式 2 时显示等待对话框并提示检查结果
        if (dialogMode == 2) {
            // Only mode 2 creates the dialog; every other mode leaves progressDialog null, and the
            // callbacks test for that.
            progressDialog = new WaitDialog(context);
            progressDialog.setMessage(R.string.jm_check_update_dialog_str);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(this);
        }

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
            // The guard makes params.put receive "" instead of null when the package declares no
            // version name.
            versionName = pi.versionName == null ? "" : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void checkUpdate() {
        HashMap<String, String> params = AppUtils.getCommonParams(context);
        params.put("c", "CourseWork");
        params.put("a", "GetApkInfo");
        params.put("version_code", String.valueOf(versionCode));
        params.put("version_name", versionName);
        HttpClient.post().url("http://edu.store.example:8081/indexapp.php").params(params).tag(requestTag).build().enqueue(new HttpCallback() {
            @Override
            public void onAfter() {
                // Runs after the request ends either way, so mode 2's dialog is handed to
                // dispatchCallback on success and on failure alike.
                if (progressDialog != null) {
                    AppUtils.dispatchCallback(progressDialog);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // Network failures stay silent unless this is mode 2 with a dialog and a context.
                if (dialogMode != 2 || progressDialog == null || context == null) {
                    return;
                }
                AppUtils.showToastRes(context, R.string.jm_net_is_not_connect_str);
            }

            @Override
            public void onResponse(String response) {
                try {
                    if (context == null) return;
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    if (code == 200) {
                        int newVersionCode = Integer.valueOf(json.optString("version_code"));
                        // Example: installed 12, server 13, apk_url not yet in DownloadTaskManager
                        // gives an update. Server 13 with that URL already queued, or server 12,
                        // falls to the else branch.
                        if (newVersionCode > versionCode && !DownloadTaskManager.getInstance().hasTask(json.getString("apk_url"))) {
                            PreferenceHelper.getInstance().putInt(context, "updatestate", 1);
                            String apkUrl = json.getString("apk_url");
                            String updateText = json.optString("apk_msg");
                            String newVersionName = json.optString("version_name");
                            long apkSize = json.optLong("apk_size");   // apk大小
                            PreferenceHelper.getInstance().putString(context, "apkPath", apkUrl);
                            PreferenceHelper.getInstance().putLong(context, "apkSize", apkSize);
                            updateListener.onUpdateAvailable(apkUrl, updateText, apkSize, newVersionName);
                        } else {
                            // Reached both when the server version is not newer and when its APK
                            // is already being downloaded; either way the state is stored as 2.
                            PreferenceHelper.getInstance().putInt(context, "updatestate", 2);
                            if (dialogMode == 2) {
                                AppUtils.showToast(context, "已是最新");
                            }
                        }
                    } else {
                        // For any code other than 200, the server's msg is shown only in mode 2;
                        // other modes ignore it.
                        if (dialogMode == 2) {
                            AppUtils.showToast(context, json.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (progressDialog != null) {
            AppUtils.dispatchCallback(progressDialog);
        }
        // Only fires if this object was registered on a dialog, which the constructor does in mode
        // 2 alone.
        HttpClient.getInstance().cancelTag(requestTag);
    }

    public interface UpdateListener {
        void onUpdateAvailable(String apkUrl, String updateText, long apkSize, String versionName);
    }
}
