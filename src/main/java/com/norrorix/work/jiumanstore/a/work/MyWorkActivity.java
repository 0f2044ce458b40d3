/*
 * Lists finished course works fetched from the server page by page in a refreshable RecyclerView,
 * and tapping an item opens WorkDetailsActivity for it. Every onResume posts to the handler, which
 * reloads from page zero; pulling down also reloads, and pulling up appends the next page. Each
 * successful response is parsed into the works list, which backs both the adapter and the item
 * click lookup. The activity field is set in initView and cleared in onDestroy, so network
 * callbacks that arrive after the screen is gone return early.
 */
package com.norrorix.work.jiumanstore.a.work;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Request;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.adapter.work.WorkAdapter;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWorkActivity extends BaseActivity implements View.OnClickListener, OnLoadmoreListener, OnRefreshListener {

    /**
     * Null after onDestroy, and the HTTP callbacks test it to drop late results; initData also
     * passes it to the header and footer, so it must be set before initData runs.
     */
    public Activity activity;

    private RelativeLayout backView;
    private TextView titleText;

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private WorkAdapter workAdapter;

    /**
     * Holds every loaded page in display order: a reload clears it and a load-more appends to it,
     * and item positions index into it.
     */
    private ArrayList<WorkInfo> works = new ArrayList<>();

    /**
     * The message content is ignored; any message triggers a full reload, so each return to this
     * screen refetches from the first page.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            loadWorks(true);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_normal_recyclerview_with_header;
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
        // Reloading here rather than in onCreate means the list also refreshes when the user comes
        // back from the details screen.
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {
        activity = MyWorkActivity.this;
    }

    @Override
    public void initData() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_finished_work_str);
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout.setRefreshHeader(new ClassicsHeader(activity).setEnableLastTime(true));
        refreshLayout.setRefreshFooter(new ClassicsFooter(activity));
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
    }

    /**
     * The adapter is built on the first successful load only; later loads change works in place
     * and just signal the change.
     */
    private void refreshAdapter() {
        if (workAdapter != null) {
            workAdapter.notifyDataSetChanged();
        } else {
            workAdapter = new WorkAdapter(R.layout.item_my_work, works);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(workAdapter);
            workAdapter.setOnItemClickListener((adapter, view, position) -> {
                // Uses the position to read works at tap time, so a click resolves against the
                // current contents of the list.
                WorkDetailsActivity.launch(activity, works.get(position));
            });
        }
    }

    /**
     * isReload true requests page zero and replaces the list; false requests the page that follows
     * the items already held.
     */
    private void loadWorks(final boolean isReload) {
        HashMap<String, String> params = AppUtils.getCommonParams(this);
        params.put("c", "CourseWork");
        params.put("a", "QueryUserCourseWork");
        params.put("iscomplete", String.valueOf(1));
        // On load-more the page number comes from AppUtils.computePageCount applied to the current
        // item count, so it depends on how many items were kept from earlier pages.
        params.put("pageno", String.valueOf(isReload ? 0 : AppUtils.computePageCount(works.size())));
        // Ten items per page; computePageCount must agree with this size or load-more may skip or
        // repeat items.
        params.put("pagesize", String.valueOf(10));
        HttpClient.post()
                .url("http://edu.example:8081/indexapp.php")
                .params(params)
                .build()
                .execute(new HttpCallback() {
                    @Override
                    public void onBefore(Request request) {
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // The second argument, !isReload, tells setRefreshState whether to close
                        // the load-more footer or the refresh header; false marks the attempt as
                        // failed.
                        AppUtils.setRefreshState(refreshLayout, !isReload, false);
                        AppUtils.showToast(activity, e.toString());
                    }

                    @Override
                    public void onResponse(String response) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                                // The list is cleared only after a good reply, so a failed reload
                                // leaves the old items on screen.
                                if (isReload) {
                                    works.clear();
                                }
                                String imgPrefix = jsonObject.getString("imgprefix");
                                JSONArray jsonArray = jsonObject.getJSONArray("list");
                                // parseWorks appends to works and joins imgprefix with the image
                                // paths in each entry.
                                JsonParser.getInstance().parseWorks(activity, jsonArray, works, imgPrefix);
                                refreshAdapter();
                                AppUtils.setRefreshState(refreshLayout, !isReload, true);
                            } else {
                                AppUtils.showToast(activity, jsonObject.optString("msg"));
                                // The finish state follows the reply's success field, so a reply
                                // with success true but a code other than 200 still closes as
                                // successful after the toast.
                                AppUtils.setRefreshState(refreshLayout, !isReload, jsonObject.getBoolean("success"));
                            }
                        } catch (JSONException e) {
                            AppUtils.setRefreshState(refreshLayout, !isReload, false);
                            AppUtils.showToast(activity, e.toString());
                        }
                    }

                    @Override
                    public void onAfter() {
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Taps that come too close to the previous one are ignored.
        if (AppUtils.isDoubleClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        loadWorks(true);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        loadWorks(false);
    }

    /**
     * Finishes with the app's exit animation instead of the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        AppUtils.finishWithAnimation(this);
    }

}
