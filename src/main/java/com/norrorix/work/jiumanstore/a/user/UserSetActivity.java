/*
 * Settings screen that shows or hides account rows by login state, measures and clears cache
 * folders, and sends taps to other user screens. Each onResume posts a message whose handler shows
 * the user row and logout text when logged in, or hides them and calls MainActivity's
 * onPermissionsDone when not. refreshCacheSize fills cachePaths on the main thread, sums the
 * folder sizes in the background and writes the formatted total to sizeText. clearCache deletes
 * those same folders plus the image loader's disk cache, then measures again. So clearCache
 * depends on cachePaths having been filled by an earlier refreshCacheSize.
 */
package com.norrorix.work.jiumanstore.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.dialog.MessageDialog;
import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.dialog2.UpdatePrompt;
import com.norrorix.work.jiumanstore.thread.account.ApkUpdateTask;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.FileUtils;
import com.norrorix.work.jiumanstore.utils.StoragePath;
import com.norrorix.work.jiumanstore.utils.listener.ActionListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 设置
 */
public class UserSetActivity extends BaseActivity implements View.OnClickListener, ApkUpdateTask.UpdateListener, ActionListener {

    /**
     * Set to this in initView and cleared in onDestroy; it is the context passed to AppUtils,
     * StoragePath, the wait dialog and the screens opened from onClick.
     */
    public Activity activity;
    private LinearLayout updateView, userView, passwordView, clearView, aboutView;
    private TextView sizeText, exitText, titleText;
    private RelativeLayout backView;

    /**
     * Filled with six folders by each refreshCacheSize and read by both the size task and
     * clearCache, so deletion targets exactly the folders last measured.
     */
    private ArrayList<String> cachePaths = new ArrayList<>(); //需要清理的缓存文件夹

    private WaitDialog progressDialog; //等待框

    /**
     * Runs on the main thread after each onResume, so the account rows match the login state again
     * whenever the user returns to this screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (AppUtils.isLoggedIn(activity)) {
                userView.setVisibility(View.VISIBLE);
                exitText.setVisibility(View.VISIBLE);
                refreshUserState();
            } else {
                // When logged out, MainActivity is notified through its static instance before the
                // rows are hidden.
                MainActivity.getInstance().onPermissionsDone();
                userView.setVisibility(View.GONE);
                exitText.setVisibility(View.GONE);
            }

        }
    };

    /**
     * Opens this screen from any Context and plays the left-in transition through AppUtils.
     */
    public static void start(final Context context) {
        Intent starter = new Intent(context, UserSetActivity.class);
        context.startActivity(starter);
        AppUtils.animateLeftIn(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cache size is measured on every creation, a state restore included.
        refreshCacheSize();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the self-reference, so any later code that reads activity gets null.
        activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The message carries no data; the handler only re-reads the login state.
        handler.sendEmptyMessage(0);

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void initView() {
        activity = this;
    }

    @Override
    public void initData() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        sizeText = (TextView) findViewById(R.id.size_text);
        titleText.setText(R.string.jm_mine_set_str);
        clearView = (LinearLayout) findViewById(R.id.clear_view);
        updateView = (LinearLayout) findViewById(R.id.update_view);
        userView = (LinearLayout) findViewById(R.id.user_view);
        passwordView = (LinearLayout) findViewById(R.id.password_view);
        aboutView = (LinearLayout) findViewById(R.id.us_view);
        exitText = (TextView) findViewById(R.id.exit_text);

    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        passwordView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        exitText.setOnClickListener(this);
        updateView.setOnClickListener(this);

    }

    /**
     * 刷新缓存大小
     */
    private void refreshCacheSize() {

        // Clearing first keeps the list at six entries; without it a second refresh would append
        // the same folders again and the sum would count each one twice.
        if (cachePaths != null) {
            cachePaths.clear();
        }

        new AsyncTask<Void, Void, Long>() {
            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the calling thread before execute() returns, so the list is
                // complete by the time doInBackground or a later clearCache reads it.
                cachePaths.add(StoragePath.getImageCachePath(activity));
                cachePaths.add(StoragePath.getDownloadPath(activity));

                cachePaths.add(StoragePath.getTempPath(activity));
                cachePaths.add(StoragePath.getLogPath(activity));

                cachePaths.add(StoragePath.getAudioPath(activity));
                cachePaths.add(StoragePath.getVideoPath(activity));
            }

            @Override
            protected Long doInBackground(Void... params) {
                // Adds FileUtils.getFileSize for each folder into a long; e.g. folders of 3 MB, 0
                // and 2 MB give 5 MB before formatting.
                long resultSize = 0;
                for (int i = 0; i < cachePaths.size(); i++) {
                    resultSize += FileUtils.getFileSize(cachePaths.get(i));
                }
                return resultSize;
            }

            @Override
            protected void onPostExecute(Long result) {
                showCacheSize(result);
            }

            /**
             * 展示当前缓存大小
             *
             * @param result 结果缓存
             */
            protected void showCacheSize(Long result) {
                // Called from onPostExecute on the main thread, so updating sizeText here is
                // allowed.
                sizeText.setText(AppUtils.formatSizeMb(result));
            }

        }.execute();

    }

    /**
     * 刷新用户状态
     */
    private void refreshUserState() {

    }

    @Override
    public void onClick(View v) {

        // When AppUtils.isDoubleClick() reports true the tap is dropped before any branch runs.
        if (AppUtils.isDoubleClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.password_view://密码修改
                UserChangePasswordActivity.start(activity);
                break;
            case R.id.us_view: // 关于我们
                UserAboutUsActivity.start(activity);
                break;
            case R.id.clear_view:
                showClearCacheDialog();
                break;
            case R.id.exit_text: //退出登陆
                AppUtils.logout(activity);
                break;
            case R.id.update_view:
                UserAmendActivity.start(activity);
                break;
            default:
                break;
        }

    }

    private void showClearCacheDialog() {

        // Cancel only dismisses; the sure button dismisses and then starts clearCache, which is
        // the only path to deleting the cache.
        final MessageDialog dialog = new MessageDialog(this);
        dialog.showMessage("确定要清理吗？");
        dialog.setCancelButton(R.string.jm_wrong_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setSureButton(R.string.jm_sure_str, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                clearCache();

            }
        });

    }

    /**
     * 清理缓存
     */
    private void clearCache() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                // The wait dialog is kept in a field so onCleared can pass it to
                // AppUtils.dispatchCallback once the background deletion ends.
                progressDialog = new WaitDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(R.string.jm_wait_for_clean_str);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Deletes each measured folder, then empties ImageLoader's own disk cache, all off
                // the main thread.
                for (int i = 0; i < cachePaths.size(); i++) {
                    FileUtils.deleteFile(new File(cachePaths.get(i)));
                }
                ImageLoader.getInstance().clearDiskCache();

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                onCleared(result);
            }

            protected void onCleared(Void result) {
                // Measuring again refills cachePaths and updates sizeText to the size left after
                // deletion.
                AppUtils.dispatchCallback(progressDialog);
                refreshCacheSize();
            }

        }.execute();
    }


    @Override
    public void onBackPressed() {
        // Finishes through AppUtils with the exit animation in place of the default back
        // behaviour.
        AppUtils.finishWithAnimation(this);
    }


    @Override
    public void onUpdateAvailable(String apkUrl, String updateText, long apkSize, String versionName) {
        UpdatePrompt updatePrompt = new UpdatePrompt();
        updatePrompt.showUpdateDialog(this, apkUrl, updateText, apkSize, versionName);
    }


    @Override
    public void onAction(int progress, int max) {

    }


}
