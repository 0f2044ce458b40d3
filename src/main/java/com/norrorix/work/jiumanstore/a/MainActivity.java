/*
 * Hosts a four-tab bottom navigation in which a tab click, the launch extra or the restored index
 * leads to showFragment, which hides the other tabs' fragments and adds or shows the chosen one in
 * one transaction, tagged with the tab index. The current tab index moves between the
 * "mCurrentFragemntIndex" intent extra, the saved-instance bundle and currentIndex, and onResume
 * posts to switchHandler so the tab icons are repainted for it. On a fresh start the activity
 * shows the current tab, starts an update check and requests storage, camera and audio permissions
 * if hasPermissions reports them missing. installApk goes through the unknown-sources install
 * permission before firing the installer intent. Two back presses within 1.5 s exit.
 */
package com.norrorix.work.jiumanstore.a;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.dialog2.UpdatePrompt;
import com.norrorix.work.jiumanstore.fragment.HomeFragment;
import com.norrorix.work.jiumanstore.fragment.LessonFragment;
import com.norrorix.work.jiumanstore.fragment.MineFragment;
import com.norrorix.work.jiumanstore.fragment.WorkFragment;
import com.norrorix.work.jiumanstore.thread.account.ApkUpdateTask;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.StatusBarUtil;
import com.norrorix.work.jiumanstore.utils.listener.LoginCallback;
import com.norrorix.work.jiumanstore.view.toast.ToastView;

import java.io.File;

public class MainActivity extends BaseActivity implements View.OnClickListener, ApkUpdateTask.UpdateListener, LoginCallback {
    /**
     * Set in initView and read through getInstance, for example by installApk's permission request
     * and by buildInstallIntent's FileProvider call.
     */
    public static MainActivity instance;

    /**
     * Tab indices 0 to 3 double as fragment tags through String.valueOf and as case labels in
     * showFragment, onClick and updateTabState; tabCount bounds the loop in hideOtherFragments, so
     * a new tab needs a higher tabCount plus a case in each switch.
     */
    private final int tabCount = 4;
    private final int homeIndex = 0;
    private final int studyIndex = 1;
    private final int otoIndex = 2;
    private final int mineIndex = 3;

    /**
     * 双击返回键退出 相关变量
     */
    private ToastView exitDialog = null;
    /**
     * Stays true for 1500 ms after the first back press, until exitHandler clears it.
     */
    private boolean backPressedOnce = false;

    private FragmentTransaction fragmentTransaction;
    /**
     * installPermissionRequestCode is matched in onRequestPermissionsResult and
     * settingsRequestCode in onActivityResult; they must stay distinct from 1 (used for the
     * onCreate permission request) and 3 (handled in onActivityResult).
     */
    private final int installPermissionRequestCode = 4;
    private final int settingsRequestCode = 5;
    private int currentIndex = 0;
    /**
     * Kept so the install can resume with the same file after the permission dialog or the
     * settings screen returns.
     */
    private String apkPath = "";
    private UserInfo userInfo = new UserInfo();
    private Handler switchHandler;
    private Handler exitHandler;

    @BindView(R.id.home_img)
    ImageView mHome_Img;
    @BindView(R.id.home_text)
    TextView mHome_Text;
    @BindView(R.id.home_view)
    LinearLayout mHome_View;
    @BindView(R.id.study_img)
    ImageView mStudy_Img;
    @BindView(R.id.study_text)
    TextView mStudy_Text;
    @BindView(R.id.study_view)
    LinearLayout mStudy_View;
    @BindView(R.id.oto_img)
    ImageView mOto_Img;
    @BindView(R.id.oto_text)
    TextView mOto_Text;
    @BindView(R.id.oto_view)
    LinearLayout mOto_View;
    @BindView(R.id.mine_img)
    ImageView mMine_Img;
    @BindView(R.id.mine_text)
    TextView mMine_Text;
    @BindView(R.id.mine_view)
    LinearLayout mMine_View;

    public MainActivity() {
        // Created in the constructor, so the Handler binds to the main looper. what 0 repaints the
        // highlight for currentIndex, and what 1 shows the tab given in arg1.
        switchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        updateTabState(currentIndex);
                        break;
                    case 1:
                        showFragment(msg.arg1);
                        break;
                }
            }
        };
        exitHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any message clears the flag; onBackPressed sends what 13 with a 1500 ms delay so
                // the exit window closes.
                backPressedOnce = false;
            }
        };
    }

    public static MainActivity getInstance() {

        return instance;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on a fresh start: after recreation the fragment manager restores the tagged
        // fragments itself, and onRestoreInstanceState plus onResume bring back the index and
        // highlight, so no second fragment or update check is created.
        if (savedInstanceState == null) {
            showFragment(currentIndex);

            ApkUpdateTask updateTask = new ApkUpdateTask(this, this, 1);
            updateTask.checkUpdate();
        }
        if (!hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.MODIFY_AUDIO_SETTINGS})) {
            requestPermissionsWithTip(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS});
        }
    }

    @Override
    public void onPermissionGranted() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key as the launch extra read in initView and written by startWithIndex, so both
        // restore paths agree.
        outState.putInt("mCurrentFragemntIndex", currentIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentIndex = savedInstanceState.getInt("mCurrentFragemntIndex");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // After recreation currentIndex has just been set by onRestoreInstanceState, so this
        // repaints the bar for the restored tab.
        switchHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only stores the new intent; neither currentIndex nor the visible tab is changed here.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {
        instance = this;
        // Defaults to 0, the home tab, when the extra is absent.
        currentIndex = getIntent().getIntExtra("mCurrentFragemntIndex", 0);
    }

    @Override
    public void initData() {
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.color_white));
        // The light-status-bar flag draws dark status icons so they stay visible on the white bar
        // set just above.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void initListener() {
        mHome_View.setOnClickListener(this);
        mStudy_View.setOnClickListener(this);
        mOto_View.setOnClickListener(this);
        mMine_View.setOnClickListener(this);
    }


    /**
     * Expects an index from 0 to 3. For example, going from home to tab 2 for the first time hides
     * tag "0", finds no tag "2", creates a LessonFragment, adds it under tag "2" and commits;
     * later visits to tab 2 only show the existing fragment.
     */
    public void showFragment(int index) {
        updateTabState(index);

        // Kept in a field because hideOtherFragments adds its hide operations to this same
        // transaction, so it must be begun before that call.
        fragmentTransaction = getSupportFragmentManager().beginTransaction();

        hideOtherFragments(index);

        Fragment temp = null;
        try {
            temp = getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
        } catch (Exception e) {
        }

        if (temp == null) {
            switch (index) {
                case homeIndex:
                    temp = new HomeFragment();
                    break;
                case studyIndex:
                    temp = new WorkFragment();
                    break;
                case otoIndex:
                    temp = new LessonFragment();
                    break;
                case mineIndex:
                    temp = new MineFragment();
                    break;
            }
            // The tag is what findFragmentByTag and hideOtherFragments look up later; a different
            // tag would create a duplicate fragment on every visit.
            fragmentTransaction.add(R.id.show_fragment, temp, String.valueOf(index));
        } else {
            fragmentTransaction.show(temp);
        }

        // commit is applied asynchronously by the fragment manager, while currentIndex is updated
        // at once for saving and repainting.
        fragmentTransaction.commit();
        currentIndex = index;
    }

    private void hideOtherFragments(int index) {
        // Checks each tag from 0 to tabCount-1 except the target; tabs that were never opened have
        // no fragment and are skipped.
        for (int i = 0; i < tabCount; i++) {
            if (i == index) continue;
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(i));
            if (fragment != null) {
                fragmentTransaction.hide(fragment);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that AppUtils.isDoubleClick flags are ignored, so a fast double tap does not
        // start two transactions.
        if (!AppUtils.isDoubleClick()) {
            switch (view.getId()) {
                case R.id.home_view:
                    showFragment(homeIndex);
                    break;

                case R.id.study_view:
                    showFragment(studyIndex);
                    break;

                case R.id.oto_view:
                    showFragment(otoIndex);
                    break;

                case R.id.mine_view:
                    showFragment(mineIndex);
                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {
        // First press sets the flag, shows a 1500 ms toast and schedules the reset; a second press
        // inside that window cancels the toast and finishes. For example, presses at 0 s and 1 s
        // exit, while a press at 2 s counts as a new first press.
        if (!backPressedOnce) {
            backPressedOnce = true;
            if (exitDialog == null) {
                exitDialog = new ToastView(this);
            }
            exitDialog = ToastView.makeText(this, getString(R.string.jm_double_exit_str), 1500);
            exitDialog.show();
            exitHandler.sendEmptyMessageDelayed(13, 1500);
        } else {
            exitDialog.cancel();
            finish();
        }
    }

    /**
     * Resets all four tabs to their normal icon and color, then highlights one; an index outside 0
     * to 3 leaves every tab normal.
     */
    private void updateTabState(int index) {
        mHome_Img.setBackgroundResource(R.mipmap.ic_main_home_normal);
        mHome_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_normal));
        mStudy_Img.setBackgroundResource(R.mipmap.ic_main_study_normal);
        mStudy_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_normal));
        mOto_Img.setBackgroundResource(R.mipmap.ic_main_oto_normal);
        mOto_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_normal));
        mMine_Img.setBackgroundResource(R.mipmap.ic_main_mine_normal);
        mMine_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_normal));

        switch (index) {
            case homeIndex:
                mHome_Img.setBackgroundResource(R.mipmap.ic_main_home_selected);
                mHome_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_selected));
                break;
            case studyIndex:
                mStudy_Img.setBackgroundResource(R.mipmap.ic_main_study_selected);
                mStudy_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_selected));
                break;
            case otoIndex:
                mOto_Img.setBackgroundResource(R.mipmap.ic_main_oto_selected);
                mOto_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_selected));
                break;
            case mineIndex:
                mMine_Img.setBackgroundResource(R.mipmap.ic_main_mine_selected);
                mMine_Text.setTextColor(ContextCompat.getColor(this, R.color.color_tv_main_activity_selected));
                break;
        }
    }

    @Override
    public void onUpdateAvailable(String versionCode, String versionName, long apkSize, String downloadUrl) {
        // Passes the version details, size and download URL from the update check to UpdatePrompt,
        // which shows the dialog.
        UpdatePrompt updatePrompt = new UpdatePrompt();
        updatePrompt.showUpdateDialog(MainActivity.this, versionCode, versionName, apkSize, downloadUrl);
    }

    /**
     * On API 26 and above, canRequestPackageInstalls decides the path: if it is allowed the
     * installer starts at once, otherwise the runtime request goes out with code 4 and is answered
     * in onRequestPermissionsResult. Below API 26 the installer starts directly.
     */
    public void installApk(String path) {
        this.apkPath = path;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
            if (haveInstallPermission) {
                launchInstaller();
            } else {
                ActivityCompat.requestPermissions(MainActivity.getInstance(), new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, installPermissionRequestCode);
            }
        } else {
            launchInstaller();
        }
    }

    private void launchInstaller() {
        startActivity(buildInstallIntent());
    }

    private Intent buildInstallIntent() {
        Uri uri;
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(instance, "com.norrorix.work.jiumanstore.fileprovider", new File(apkPath));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        }
        return intent;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults can be empty when the request is interrupted. If it is denied, the
        // unknown-app-sources settings screen opens, and a RESULT_OK return with
        // settingsRequestCode retries installApk with the stored path.
        if (requestCode == installPermissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchInstaller();
            } else {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                startActivityForResult(intent, settingsRequestCode);
            }
        }
    }

    public void onPermissionsDone() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returns are acted on: settingsRequestCode retries the install and request
        // code 3 switches to the study tab.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case settingsRequestCode:
                    installApk(apkPath);
                    break;
                case 3:
                    showFragment(studyIndex);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The index travels as the same extra key that initView reads into currentIndex.
     */
    public void startWithIndex(Context context, int index) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("mCurrentFragemntIndex", index);
        context.startActivity(intent);

        AppUtils.animateLeftIn(context);
    }

    public int getCurrentIndex() {

        return currentIndex;
    }

    @Override
    public void onLoginSucceeded(UserInfo userInfo) {
        // Saves the user info from the login callback through AppUtils.
        AppUtils.saveUserInfo(MainActivity.this, userInfo);
    }

    @Override
    public void onLoginFailed(String message) {
        // Shows the failure message first, then logs out through AppUtils.
        AppUtils.showToast(instance, message);
        AppUtils.logout(instance);
    }
}
