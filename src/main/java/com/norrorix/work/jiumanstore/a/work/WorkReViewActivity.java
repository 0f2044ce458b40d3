/*
 * Shows the finished submissions for one coursework item in an always-expanded ExpandableListView
 * with pull-to-refresh. The WorkInfo passed to start is read back in initView, and every onResume
 * posts MSG_REFRESH, whose handler calls loadReviews(true). A successful reply refills the shared
 * workUnits list in place, and refreshAdapter either creates the adapter or notifies it, then
 * posts MSG_EXPAND to open every group. initData builds the refresh header from the activity field
 * that initView assigns, so initView has to run before initData.
 */
package com.norrorix.work.jiumanstore.a.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Request;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.adapter.work.WorkReviewAdapter;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.bean.WorkUnitInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkReViewActivity extends BaseActivity implements View.OnClickListener, com.scwang.smartrefresh.layout.listener.OnLoadmoreListener, OnRefreshListener{

    /**
     * Set in initView and cleared in onDestroy; the HTTP callbacks return early when it is null or
     * finishing, so a reply that arrives after the screen closes touches no views.
     */
    public Activity activity;

    private RelativeLayout backView;
    private TextView titleText;
    private ExpandableListView listView;
    private WorkReviewAdapter unitAdapter;
    private WorkInfo workInfo = new WorkInfo();
    /**
     * The adapter holds this same list instance, and onResponse clears and refills it rather than
     * reassigning it, which lets notifyDataSetChanged pick up new rows without a new adapter.
     */
    private ArrayList<WorkUnitInfo> workUnits = new ArrayList<>();
    private RefreshLayout refreshLayout;

    /**
     * what codes for the handler below: MSG_REFRESH starts a load, and MSG_EXPAND opens all groups
     * once the adapter has data.
     */
    private final int MSG_REFRESH = 0;
    private final int MSG_EXPAND = 1;

    public static void start(Context context, WorkInfo workInfo) {
        Intent intent = new Intent(context, WorkReViewActivity.class);
        // The key "mWorkInfo" must match the one initView reads, or workInfo becomes null and
        // loadReviews fails when it reads mWorkId.
        intent.putExtra("mWorkInfo", workInfo);
        context.startActivity(intent);
        AppUtils.animateLeftIn(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_review;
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
        // Runs on the first show and on every return to this screen, so the list is reloaded each
        // time it becomes visible.
        handler.sendEmptyMessage(MSG_REFRESH);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {
        activity = this;
        workInfo = (WorkInfo) getIntent().getSerializableExtra("mWorkInfo");
    }

    @Override
    public void initData() {
        listView = (ExpandableListView) findViewById(R.id.list_view);
        // The group arrow is hidden because groups never collapse, given the click listener below
        // and the MSG_EXPAND pass.
        listView.setGroupIndicator(null);
        // Groups stay expanded; clicks on group headers are consumed
        listView.setOnGroupClickListener((parent, v, groupPosition, id) -> true);

        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_review_str);

        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        ClassicsHeader classicsHeader = new ClassicsHeader(activity);
        classicsHeader.setEnableLastTime(true);
        refreshLayout.setRefreshHeader(classicsHeader);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
    }

    /**
     * Created on the main thread as a field, so its messages run on the UI thread. MSG_EXPAND is
     * only sent from refreshAdapter after unitAdapter is set, so it never sees a null adapter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    loadReviews(true);
                break;
                case MSG_EXPAND:
                    // Newly added groups start collapsed, so each index from 0 to
                    // getGroupCount()-1 is expanded after every refill. For example, 3 groups
                    // means indexes 0, 1 and 2.
                    for (int i = 0; i < unitAdapter.getGroupCount(); i++) {
                        listView.expandGroup(i);
                    }
                break;
            }
        }
    };

    /**
     * The first call binds a new adapter to workUnits, and later calls only notify it. Both
     * branches then post MSG_EXPAND so the expansion runs in a later message, after the list has
     * taken the new data.
     */
    private void refreshAdapter() {
        if (unitAdapter != null) {
            unitAdapter.notifyDataSetChanged();
            handler.sendEmptyMessage(MSG_EXPAND);
        } else {
            unitAdapter = new WorkReviewAdapter(activity, workUnits);
            listView.setAdapter(unitAdapter);
            handler.sendEmptyMessage(MSG_EXPAND);
        }
    }

    /**
     * Posts the common params plus controller, action and coursework_id. isRef is true for resume
     * and pull-to-refresh and false for load-more, and !isRef goes to AppUtils.setRefreshState in
     * each outcome below, along with a success flag.
     */
    private void loadReviews(final boolean isRef) {
        HashMap<String,String> params = AppUtils.getCommonParams(this);
        params.put("c", "CourseWork");
        params.put("a", "QueryUserCourseWorkFinished");
        params.put("coursework_id", String.valueOf(workInfo.mWorkId));
        HttpClient.post().url("http://edu.course.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
            @Override
            public void onBefore(Request request) {

            }

            @Override
            public void onError(Call call, Exception e) {
                if (activity == null || activity.isFinishing())
                    return;
                AppUtils.setRefreshState(refreshLayout, !isRef, false);
                AppUtils.showToast(activity, e.toString());
            }

            @Override
            public void onResponse(String result) {
                if (activity == null || activity.isFinishing())
                    return;
                try {
                    JSONObject resObject = new JSONObject(result);
                    // Both success true and code 200 are needed. A missing key makes getBoolean or
                    // getInt throw, and that lands in the JSONException branch.
                    if (resObject.getBoolean("success") && resObject.getInt("code") == 200) {
                        // The reply is the whole list (the request has no page), so a load-more
                        // replaces the list as a refresh does.
                        workUnits.clear();
                        JSONArray listArray = resObject.getJSONArray("list");
                        JsonParser.getInstance().parseWorkUnits(activity, listArray, workUnits, true);
                        refreshAdapter();
                        AppUtils.setRefreshState(refreshLayout, !isRef, true);
                    } else {
                        AppUtils.showToast(activity, resObject.optString("msg"));
                        // The server's success flag is passed on even though the list was not
                        // loaded. For example, {"success":true,"code":500,"msg":"x"} on a refresh
                        // shows "x" and calls setRefreshState(layout, false, true).
                        AppUtils.setRefreshState(refreshLayout, !isRef, resObject.getBoolean("success"));
                    }
                } catch (JSONException e) {
                    // Reached on malformed JSON or a missing "success", "code" or "list". The
                    // refresh state is closed as failed and the exception text is shown.
                    AppUtils.setRefreshState(refreshLayout, !isRef, false);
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
        // AppUtils.isDoubleClick drops a second tap that comes too soon, so back cannot fire
        // twice.
        if (AppUtils.isDoubleClick())
            return;
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
            break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        loadReviews(true);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Uses the same request as a refresh. Only the false flag differs, and it changes which
        // state setRefreshState is given.
        loadReviews(false);
    }

    @Override
    public void onBackPressed() {
        // Both the system back key and back_view end here, so the screen always closes with the
        // same exit animation.
        AppUtils.finishWithAnimation(this);
    }

}
