/*
 * Lets the user unlock one section of a coursework item, either by sharing a link or by spending
 * points. Each onResume posts a message that calls loadUnlockStatus. Its reply fills canShare,
 * points and convertPoint, and updateView shows or hides the panel. On the share path, shared_text
 * goes to QueryShareLinkTask, which calls onShare; that stores shareId and opens ShareDialog. A
 * success, reported through onShareResult or through Tencent's onComplete via onActivityResult,
 * sends HandleUnlockDailyTask with sectionId and shareId. On the points path, change_text sends
 * the same task directly, and onUnlocked returns chapterId to the caller and finishes on success.
 */
package com.norrorix.work.jiumanstore.a.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Request;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.user.UserDaliyTaskActivity;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.thread.coursework.share.QueryShareLinkTask;
import com.norrorix.work.jiumanstore.thread.coursework.unlock.HandleUnlockDailyTask;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.ShareDialogListener;
import com.norrorix.work.jiumanstore.utils.listener.ShareListener;
import com.norrorix.work.jiumanstore.utils.listener.ShareResultListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.view.popup.ShareDialog;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkUnlockActivity extends BaseActivity implements View.OnClickListener, ShareDialogListener, ShareListener, ShareResultListener, com.tencent.tauth.IUiListener {

    /**
     * Assigned in initView and nulled in onDestroy. The HTTP callbacks check it so that a late
     * reply does nothing once the screen is gone.
     */
    public Activity activity;

    private RelativeLayout backView;

    private LinearLayout userView;
    private TextView titleText;
    private TextView earnText;
    private TextView changeText;
    private TextView pointText;
    private TextView needText;
    private TextView sharedText;

    private WorkInfo workInfo = new WorkInfo();
    /**
     * Comes from the "mSection_Id" extra and is 0 if absent. It is sent as the unlock target and
     * returned as chapterId on success.
     */
    private int sectionId;

    /**
     * Filled by loadUnlockStatus. canShare drives the share button's state, and points and
     * convertPoint feed both the labels and the points check in onClick.
     */
    private boolean canShare;
    private int points;
    private int convertPoint;

    private ShareDialog shareDialog;
    private RelativeLayout mainLayout;
    /**
     * Recorded in onShare and sent with the unlock request after a successful share, so it must be
     * set before either share callback fires.
     */
    private int shareId;

    public static void start(Context context, WorkInfo workInfo, int id) {
        Intent intent = new Intent(context, WorkUnlockActivity.class);
        intent.putExtra("mWorkInfo", workInfo);
        intent.putExtra("mSection_Id", id);
        context.startActivity(intent);
        AppUtils.animateLeftIn(context);
    }

    public static void startForResult(Activity activity, WorkInfo workInfo, int id) {
        Intent intent = new Intent(activity, WorkUnlockActivity.class);
        intent.putExtra("mWorkInfo", workInfo);
        intent.putExtra("mSection_Id", id);
        // A caller using request code 2 gets result code 1 with a "chapterId" extra back from
        // onUnlocked on success.
        activity.startActivityForResult(intent, 2);
        AppUtils.animateLeftIn(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_unlock;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {
        activity = this;
        workInfo = (WorkInfo) getIntent().getSerializableExtra("mWorkInfo");
        sectionId = getIntent().getIntExtra("mSection_Id", 0);
    }

    @Override
    public void initData() {
        userView = (LinearLayout) findViewById(R.id.user_view);
        mainLayout = (RelativeLayout) findViewById(R.id.main_rela);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        earnText = (TextView) findViewById(R.id.earn_text);
        changeText = (TextView) findViewById(R.id.change_text);
        pointText = (TextView) findViewById(R.id.point_text);
        needText = (TextView) findViewById(R.id.need_text);
        sharedText = (TextView) findViewById(R.id.shared_text);

        titleText.setText(R.string.jm_unlock_work_str);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        sharedText.setOnClickListener(this);
        changeText.setOnClickListener(this);
        earnText.setOnClickListener(this);
    }

    /**
     * Ignores msg.what, so any message reloads the unlock status.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadUnlockStatus();
        }
    };

    /**
     * false hides the whole user panel. true shows it, enables and colours the share button from
     * canShare, and fills the labels. For example, points 30 and convertPoint 50 give "已有30积分" and
     * "50积分".
     */
    private void updateView(boolean isChecked) {
        if (!isChecked) {
            userView.setVisibility(View.GONE);
        } else {
            userView.setVisibility(View.VISIBLE);
            sharedText.setClickable(canShare);
            sharedText.setBackgroundResource(canShare ? R.drawable.bg_corners_10px_solid_5fb8f9_btn : R.drawable.bg_corners_10px_solid_ccc_btn);
            sharedText.setText(canShare ? R.string.jm_shared_str : R.string.jm_had_shared_str);
            pointText.setText("已有" + points + "积分");
            needText.setText(convertPoint + "积分");
        }
    }

    private void loadUnlockStatus() {
        HashMap<String,String> params = AppUtils.getCommonParams(this);
        params.put("c", "CourseWork");
        params.put("a", "QueryUserUnlockDaily");
        // Sends only the common params with controller and action, so the reply depends on the
        // user those params identify, not on sectionId.
        HttpClient.post().url("http://edu.course.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onError(Call call, Exception e) {
                if (activity == null || activity.isFinishing())
                    return;
                AppUtils.showToast(activity, e.toString());
            }

            @Override
            public void onResponse(String result) {
                if (activity == null || activity.isFinishing())
                    return;
                try {
                    JSONObject resObject = new JSONObject(result);
                    if (resObject.getBoolean("success") && resObject.getInt("code") == 200) {
                        JSONArray listArray = resObject.getJSONArray("list");
                        // An empty list hides the panel. A reply without "list" throws and is
                        // shown as a toast by the catch below.
                        if (listArray == null || listArray.length() == 0) {
                            updateView(false);
                        } else {
                            // First entry holds the share status, second the point balance
                            canShare = listArray.optJSONObject(0).optInt("status") == 0;
                            convertPoint = listArray.optJSONObject(1).optInt("convertpoint");
                            points = listArray.optJSONObject(1).optInt("points");
                            updateView(true);
                        }
                    } else {
                        // On a failed reply the panel and fields are left as they were, and only
                        // the server message is shown.
                        AppUtils.showToast(activity, resObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    AppUtils.showToast(activity, e.toString());
                }
            }

            @Override
            public void onAfter() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
            break;
            case R.id.earn_text:
                UserDaliyTaskActivity.start(activity);
            break;
            case R.id.shared_text:
                // Asks for a share link for this work item. The link comes back through onShare,
                // which opens the share dialog.
                new QueryShareLinkTask(activity, this, 1, String.valueOf(workInfo.mWorkId), 0).queryShareLink();
            break;
            case R.id.change_text:
                // Equal balances are enough: points 50 against convertPoint 50 sends the request
                // with 2 and an empty share id, while 40 shows the not-enough-points toast.
                if (points >= convertPoint) {
                    new HandleUnlockDailyTask(activity, this, 2, String.valueOf(sectionId), "").handleUnlockDaily();
                } else {
                    AppUtils.showToast(activity, "积分不足！");
                }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK with Tencent's request code is forwarded. Tencent.handleResultData then
        // calls back into this IUiListener's onComplete, onCancel or onError.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Tencent share request code
                case 10104:
                    Tencent.handleResultData(data, this);
                break;
            }
        }
    }

    @Override
    public void onShare(String title, String summary, String targetUrl, String imageUrl, int id, int position) {
        shareId = id;
        // The two boolean-free listener arguments are this activity, so the dialog's outcome comes
        // back through onShareResult or the Tencent callbacks.
        shareDialog = new ShareDialog(activity, this, this, title, summary, targetUrl, imageUrl, false);
        shareDialog.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onShareResult(boolean isSuccess) {
        if (!isSuccess) {
            AppUtils.showToast(activity, "分享失败！");
        } else {
            // Sends the same unlock request as onComplete, using 1 and the shareId stored in
            // onShare.
            new HandleUnlockDailyTask(activity, this, 1, String.valueOf(sectionId), String.valueOf(shareId)).handleUnlockDaily();
        }
    }

    @Override
    public void onCancel() {
        AppUtils.showToast(activity, "分享失败！");
    }

    @Override
    public void onComplete(Object o) {
        // The Tencent path of a successful share, which ends in the same unlock request as
        // onShareResult(true).
        new HandleUnlockDailyTask(activity, this, 1, String.valueOf(sectionId), String.valueOf(shareId)).handleUnlockDaily();
    }

    @Override
    public void onError(com.tencent.tauth.UiError error) {
        AppUtils.showToast(activity, "分享失败！");
    }

    /**
     * Shows a success or failure toast either way. Only on success does it set result code 1 with
     * chapterId equal to sectionId and finish, without the exit animation onBackPressed uses.
     */
    @Override
    public void onUnlocked(boolean isSuccess) {
        AppUtils.showToast(activity, (isSuccess ? "解锁成功！" : "解锁失败！"));
        if (isSuccess) {
            Intent intent = new Intent();
            intent.putExtra("chapterId", sectionId);
            setResult(1, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        AppUtils.finishWithAnimation(this);
    }

}
