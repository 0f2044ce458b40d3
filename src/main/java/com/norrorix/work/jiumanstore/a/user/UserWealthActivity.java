/*
 * Shows the user's point balances and reloads them from the server each time the screen resumes.
 * onResume posts to a handler that calls loadWealth, which sends AppUtils' common parameters plus
 * a c/a pair in a POST. On a successful reply, JsonParser fills the shared wealthInfo from the
 * list array, and showWealth copies three of its fields into text views. Network and JSON
 * failures, and replies the server marks as failed, become toasts. The callbacks check activity
 * first, because it is cleared in onDestroy.
 */
package com.norrorix.work.jiumanstore.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Request;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.WealthInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的财富
 */
public class UserWealthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in initView and nulled in onDestroy; the HTTP callbacks test it so replies that arrive
     * after destroy are ignored.
     */
    public Activity activity;

    private RelativeLayout backView;
    private TextView actionText, totalText, consumeText, earnText;
    private TextView titleText;

    /**
     * One instance for the screen's life: each load passes it to JsonParser, and showWealth reads
     * it afterwards.
     */
    private WealthInfo wealthInfo = new WealthInfo();

    /**
     * Triggered from onResume, so coming back from the daily-task screen opened by action_text
     * fetches fresh values.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            //加载财富
            loadWealth();

        }
    };

    public static void start(Context context) {
        Intent starter = new Intent(context, UserWealthActivity.class);
        context.startActivity(starter);
        AppUtils.animateLeftIn(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_wealth;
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
    }

    @Override
    public void initData() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        actionText = (TextView) findViewById(R.id.action_text);
        titleText.setText(R.string.jm_mine_wealth_str);
        totalText = (TextView) findViewById(R.id.total_text);
        consumeText = (TextView) findViewById(R.id.consume_text);
        earnText = (TextView) findViewById(R.id.earn_text);

    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        actionText.setOnClickListener(this);
    }

    /**
     * 显示财富值
     */
    private void showWealth() {
        // Mapping: totalText shows mPoints, consumeText mConsumePoints and earnText mTotalPoints.
        // Appending an empty string hands setText text; if a field is an int, passing it bare
        // would pick the string-resource-id overload.
        totalText.setText(wealthInfo.mPoints + "");
        consumeText.setText(wealthInfo.mConsumePoints + "");
        earnText.setText(wealthInfo.mTotalPoints + "");
    }

    /**
     * 加载财富
     */
    private void loadWealth() {

        // The common parameters come first; the c and a entries then choose the server action and
        // overwrite any keys of the same name.
        HashMap<String, String> params = AppUtils.getCommonParams(this);
        params.put("c", "CourseWork");
        params.put("a", "QueryUserWealth");

        HttpClient.post()
                .url("http://service.example:8081/indexapp.php")
                .params(params)
                .build()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onBefore(Request request) {

                    }

                    @Override
                    public void onError(Call httpCall, Exception e) {
                        // isFinishing also covers the window between finish() and onDestroy,
                        // before activity is nulled.
                        if (activity != null && !activity.isFinishing()) {
                            AppUtils.showToast(activity, e.toString());
                        }
                    }

                    @Override
                    public void onAfter() {

                    }

                    @Override
                    public void onResponse(String response) {
                        if (activity != null && !activity.isFinishing()) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Both conditions must hold: e.g.
                                // {"success":true,"code":500,"msg":"busy"} takes the else branch
                                // and toasts busy. A missing success or code key makes getBoolean
                                // or getInt throw, which lands in the catch below.
                                if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                    JSONArray wealthArray = jsonObject.getJSONArray("list");
                                    //加载财富数据
                                    JsonParser.getInstance().parseWealth(activity, wealthArray, wealthInfo);
                                    //展示财富
                                    showWealth();
                                } else {
                                    // optString returns an empty string when msg is absent, so
                                    // this branch never throws.
                                    AppUtils.showToast(activity, jsonObject.optString("msg"));
                                }
                            } catch (JSONException e) {
                                AppUtils.showToast(activity, e.toString());
                            }
                        }
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // Repeated taps flagged by AppUtils.isDoubleClick() are ignored.
        if (AppUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.action_text:
                UserDaliyTaskActivity.start(this);
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        AppUtils.finishWithAnimation(this);

    }


}
