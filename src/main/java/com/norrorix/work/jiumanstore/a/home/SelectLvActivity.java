/*
 * Shows the list of course levels to a signed-in user and opens a level's lessons when it is
 * tapped. Each onResume checks the login state and either shows a login prompt or posts a level
 * query to the server. A successful reply is parsed into workInfos, and a new LevelAdapter is
 * installed on the RecyclerView. Network or parse failures, and replies not marked as successful,
 * show reloadView, whose click repeats the request. The back view and the system back button both
 * finish with the same animation.
 */
package com.norrorix.work.jiumanstore.a.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.user.LoginsActivity;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectLvActivity extends BaseActivity implements View.OnClickListener{
    private Context context;

    private RelativeLayout backView;
    private TextView titleText;
    private RecyclerView levelList;

    private boolean loaded = false;
    private LinearLayout reloadView;
    private RelativeLayout loginView;
    private TextView loginText;

    /**
     * Filled in place by JsonParser and handed to LevelAdapter, and through it to
     * LessonListActivity, so clearing it affects those holders too.
     */
    private ArrayList<WorkInfo> workInfos = new ArrayList<>();

    private void bindViews() {
        loginView = (RelativeLayout) findViewById(R.id.login_view);
        loginText = (TextView) findViewById(R.id.login_text);

        levelList = (RecyclerView) findViewById(R.id.rl_lv);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        reloadView = (LinearLayout) findViewById(R.id.reload_view);
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, SelectLvActivity.class);
        context.startActivity(starter);
        AppUtils.animateLeftIn(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_lv;
    }

    @Override
    protected void initView() {

    }

    /**
     * A fresh adapter is built on every successful load instead of notifying the old one, so each
     * reply fully replaces the shown list.
     */
    private void setupLevelList(final ArrayList<WorkInfo> workInfos, String imagePrefix) {
        levelList.setAdapter(new LevelAdapter(context, workInfos, imagePrefix));
        levelList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    private void requestLevels() {
        // The request is the app's common parameters plus the controller and action names and
        // fixed paging and subject values.
        HashMap<String, String> params = AppUtils.getCommonParams(context);

        params.put("c", "CourseWork");
        params.put("a", "QueryCourseWork");
        params.put("pageno", "0");
        params.put("pagesize", "100");
        params.put("subject_id", "1");

        HttpClient.post()
                .url("http://api.example:8081/indexapp.php")
                .params(params)
                .build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception exception) {
                        // Skips UI updates when the activity is already finishing.
                        if (!isFinishing()) {
                            reloadView.setVisibility(View.VISIBLE);
                            AppUtils.showToast(context, exception.toString());
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.i("dev SelectLvActivity", "onResponse: "+response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Both must hold: success true and code 200. A missing key makes
                            // getBoolean or getInt throw JSONException, which lands in the catch
                            // below and shows the retry view.
                            if (object.getBoolean("success") && object.getInt("code") == 200) {
                                // Cleared before parsing because onResume requests again on every
                                // return; without this, entries would pile up with each visit.
                                workInfos.clear();
                                String imgPrefix = object.getString("imgprefix");
                                JSONArray jsonArray = object.getJSONArray("list");
                                // 本地解析
                                JsonParser.getInstance().parseWorks(context, jsonArray, workInfos, imgPrefix);
                                reloadView.setVisibility(View.GONE);
                                setupLevelList(workInfos, imgPrefix);
                            } else {
                                reloadView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            reloadView.setVisibility(View.VISIBLE);
                            AppUtils.showToast(context, e.toString());
                        }
                    }
                });

    }

    @Override
    protected void initData() {
        context = this;

        bindViews();

        // reloadView starts hidden and only appears after a failed or rejected request.
        titleText.setText("等级选择");
        reloadView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so returning from LoginsActivity after signing in hides the
        // prompt and loads the levels straight away.
        if (AppUtils.isLoggedIn(context)) {
            loginView.setVisibility(View.GONE);
            requestLevels();
            levelList.setVisibility(View.VISIBLE);
        } else {
            loginView.setVisibility(View.VISIBLE);
            levelList.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        reloadView.setOnClickListener(this);
        backView.setOnClickListener(this);
        loginText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_text:
                LoginsActivity.start(context);
                break;
            case R.id.reload_view:
                requestLevels();
                break;
            case R.id.back_view:
                AppUtils.finishWithAnimation(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the back view instead of the default back behaviour.
        AppUtils.finishWithAnimation(this);
    }

}
