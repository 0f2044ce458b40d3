/*
 * Shows a list of works fetched from the server, gated on login. Each resume and each change of
 * hidden state posts to the handler, which shows a login prompt when logged out and fetches the
 * works otherwise. loadWorks requests one fixed page, refills workInfos from the response and
 * attaches a new LevelAdapter each time, while its callbacks switch between the loading, retry and
 * list views. Taps start the login screen or a reload, and onContinue opens either a web page or
 * the unlock screen for a chosen work.
 */
package com.norrorix.work.jiumanstore.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Request;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.home.LevelAdapter;
import com.norrorix.work.jiumanstore.a.user.LoginsActivity;
import com.norrorix.work.jiumanstore.a.user.WebUrlActivity;
import com.norrorix.work.jiumanstore.a.work.WorkUnlockActivity;
import com.norrorix.work.jiumanstore.base.BaseFragment;
import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.SectionContinueListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkFragment extends BaseFragment implements View.OnClickListener, SectionContinueListener
,OnLoadmoreListener,OnRefreshListener{

    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout reloadView;
    private RelativeLayout loadView;
    private TextView loginText;
    private RelativeLayout loginView;
    private final int stateIdle = 0, stateLoaded = 1;
    private AnimationDrawable loadAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated once and reused; a reused view is first removed from its old parent so that it
        // can be returned again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_study, container, false);
        } else {
            ViewGroup vp = (ViewGroup) rootView.getParent();
            if (vp != null) {
                vp.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initArgs();
        if (savedInstanceState != null) {
            savedState = savedInstanceState;
        }
        initViews();
        initListeners();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the loaded flag goes into the bundle; the works are not saved and are fetched again
        // through the handler on the next resume.
        savedInstanceState.putBoolean("mIsLoaded", isLoaded);
    }

    @Override
    protected void loadData() {
        if (isUserVisible && getActivity() != null
                && !getActivity().isFinishing() && !isCreated) {
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Sent on both hiding and showing; the handler does not read the message, so either case
        // rechecks login and, when logged in, reloads.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume rechecks login, so coming back from the login screen lists the works without
        // a manual refresh.
        handler.sendEmptyMessage(1);
    }

    public void initArgs() {

    }

    public void initViews() {
        loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
        loadAnimation = (AnimationDrawable) ((ImageView) rootView.findViewById(R.id.load_img)).getDrawable();
        reloadView = (LinearLayout) rootView.findViewById(R.id.reload_view);
        loginView = (RelativeLayout) rootView.findViewById(R.id.login_view);
        loginText = (TextView) rootView.findViewById(R.id.login_text);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_level_select);
    }

    public void initListeners() {
        loginText.setOnClickListener(this);
        reloadView.setOnClickListener(this);
    }

    private void setupRecyclerView (ArrayList<WorkInfo> workInfos, String prefix) {
        // A new adapter and layout manager are attached on every successful load, instead of
        // notifying an existing adapter.
        recyclerView.setAdapter(new LevelAdapter(getContext(), workInfos, prefix));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    }

    private void loadWorks(boolean refresh) {
        HashMap<String, String> params = AppUtils.getCommonParams(getContext());
        params.put("c", "CourseWork");
        params.put("a", "QueryCourseWork");
        // Always page 0 with up to 100 items and subject_id 1, whatever refresh is; refresh only
        // decides whether the loading view may appear.
        params.put("pageno", "0");
        params.put("pagesize", "100");
        params.put("subject_id", "1");
        HttpClient.get().url("http://store.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
            @Override
            public void onBefore(Request request) {
                // The list stays hidden for the whole request and is shown again only on a good
                // response.
                recyclerView.setVisibility(View.GONE);
                // The full-screen loading view appears only for a refresh while nothing has been
                // loaded yet.
                if (refresh && workInfos.size() == 0) {
                    loadView.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                    if (!loadAnimation.isRunning()) {
                        loadAnimation.start();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // getContext returns null once the fragment is detached, so this skips touching
                // views after that; the list stays hidden from onBefore and the retry view takes
                // its place.
                if (WorkFragment.this.getContext() != null && !WorkFragment.this.getActivity().isFinishing())  {
                    reloadView.setVisibility(View.VISIBLE);
                    AppUtils.showToast(WorkFragment.this.getContext(),e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                if (WorkFragment.this.getActivity() != null && !WorkFragment.this.getActivity().isFinishing()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Both success true and code 200 are required; otherwise the list is
                        // emptied and the retry view shown.
                        if (jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200) {
                            reloadView.setVisibility(View.GONE);
                            // The list is cleared and refilled in place, then handed to a new
                            // adapter by setupRecyclerView.
                            workInfos.clear();
                            recyclerView.setVisibility(View.VISIBLE);
                            String imgPrefix = jsonObject.getString("imgprefix");
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            JsonParser.getInstance().parseWorks(WorkFragment.this.getContext(), jsonArray, workInfos, imgPrefix);
                            setupRecyclerView(workInfos, imgPrefix);
                        } else {
                            workInfos.clear();
                            // Also hidden in onAfter; the isRunning check keeps the second call
                            // from stopping the animation again.
                            hideLoading();
                            reloadView.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        // The list was hidden in onBefore, so the retry view takes its place.
                        reloadView.setVisibility(View.VISIBLE);
                        AppUtils.showToast(WorkFragment.this.getContext(),e.toString());
                    }
                }
            }

            @Override
            public void onAfter() {
                hideLoading();
            }
        });
    }

    private void hideLoading() {
        if (loadAnimation.isRunning()) {
            loadAnimation.stop();
        }
        loadView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Repeated taps that AppUtils.isDoubleClick reports are ignored; the retry view runs a
        // full refresh.
        if (!AppUtils.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.login_text:
                    LoginsActivity.start(getContext());
                    break;
                case R.id.reload_view:
                    loadWorks(true);
                    break;
            }
        }
    }

    /**
     * Cleared and refilled in place by each good response; the same list object is handed to every
     * new LevelAdapter.
     */
    private ArrayList<WorkInfo> workInfos = new ArrayList<>();

    @Override
    public void onContinue(int type, int id, String msg, WorkInfo workInfo) {
        // Type 0 opens WebUrlActivity with msg and a string resource, type 1 opens
        // WorkUnlockActivity for the given work and id, and any other type is ignored.
        switch (type) {
            case 0:
                WebUrlActivity.start(getContext(), R.string.jm_play_activity_str, msg);
                break;
            case 1:
                WorkUnlockActivity.start(getContext(), workInfo, id);
                break;
        }
    }

    // loads the works once logged in, otherwise shows the login prompt
    private Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            // When logged out, the list is hidden behind the login prompt and no request is made.
            if (AppUtils.isLoggedIn(getContext())) {
                loginView.setVisibility(View.GONE);
                loadWorks(true);
            } else {
                loginView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Refresh and load-more both reload page 0 through loadWorks; load-more differs only in
        // never showing the full-screen loading view.
        loadWorks(true);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        loadWorks(false);
    }
}
