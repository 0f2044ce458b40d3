/*
 * Fragment that fetches a work's units from the server, shows them in an expandable list under a
 * header, and passes study progress to a UnitCallback. newInstance stores the WorkInfo in the
 * arguments and the callback on the instance; onActivityCreated reads the arguments, finds the
 * views, keeps the saved bundle and calls loadData. loadData acts only when the page is visible,
 * the activity is alive and the unit list is empty, and then either restores units from the bundle
 * or calls requestUnits. The response is parsed into workUnitInfos, the list the adapter reads,
 * and showUnits rebuilds the adapter.
 */
package com.norrorix.work.jiumanstore.fragment.workdetails;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import okhttp3.Call;
import okhttp3.Request;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.adapter.work.WorkUnitAdapter;
import com.norrorix.work.jiumanstore.base.BaseFragment;
import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.bean.WorkUnitInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.UnitCallback;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;
import com.norrorix.work.jiumanstore.view.expandablelistview.CustomExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkUnitFragment extends BaseFragment {
    private WorkInfo workInfo = new WorkInfo();
    private Activity activity;
    private View rootView,headerView;
    private CustomExpandableListView listView;
    private Bundle restoredState;
    private ArrayList<WorkUnitInfo> workUnitInfos = new ArrayList<>();
    /**
     * Result of parseWorkUnits, or -1 after an error response or bad JSON; it is saved and
     * restored with the state but not otherwise read here.
     */
    private int footerLen;
    /**
     * unitsLoaded turns true after the first parse that returns a non-negative footerLen;
     * requesting is true from the start of a post until onAfter, and it blocks a second post in
     * the meantime.
     */
    private boolean unitsLoaded = false, requesting = false;
    private int currentIndex = -1,selectedIndex = -1;
    //学习进度回调
    private UnitCallback callback;

    /**
     * Android recreates fragments through a public no-argument constructor, so after recreation
     * only the arguments and the saved bundle come back; the callback set by newInstance is not
     * restored.
     */
    public WorkUnitFragment(){
    }

    @Override
    protected void loadData() {
        // A list that already holds units stops any new request or restore; a null list, which can
        // occur after restoring from a bundle without units, lets the fetch run.
        if (isUserVisible && getActivity() != null && !getActivity().isFinishing() && isCreated && (workUnitInfos == null || workUnitInfos.size() <= 0)) {
            if(restoredState == null){
                requestUnits();
            }else{
                unitsLoaded = restoredState.getBoolean("isLoaded");
                workUnitInfos = (ArrayList<WorkUnitInfo>) restoredState.getSerializable("mWorkUnitInfos");
                footerLen = restoredState.getInt("mFooterLen");
                currentIndex = restoredState.getInt("mCurrentIndex");
                // The bundle is read only once; units it lacked are fetched the next time the
                // page is shown.
                restoredState = null;
                showUnits();
            }
        }
    }

    /**
     * 获取fragment实例
     * @param workInfo 作品信息
     * @return 返回单元类的fragment
     */
    public static WorkUnitFragment newInstance(WorkInfo workInfo, UnitCallback callback) {
        Bundle args = new Bundle();
        WorkUnitFragment mWorkUnitFragment = new WorkUnitFragment();
        args.putSerializable("mWorkInfo", workInfo);
        mWorkUnitFragment.setArguments(args);
        mWorkUnitFragment.setCallback(callback);
        return mWorkUnitFragment;
    }

    /**
     * 设置回调函数
     * @param callback 回调函数
     */
    public void setCallback(UnitCallback callback){
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_work_details_unit, null);
        } else {
            final ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones loadData reads back: mWorkUnitInfos, isLoaded, mFooterLen
        // and mCurrentIndex.
        outState.putSerializable("mWorkUnitInfos",workUnitInfos);
        outState.putBoolean("isLoaded",unitsLoaded);
        outState.putInt("mFooterLen",footerLen);
        outState.putInt("mCurrentIndex",currentIndex);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadArguments();
        initViews();
        setupListeners();
        // loadArguments must run first because requestUnits reads activity and workInfo, and
        // showUnits needs the listView and headerView set by initViews.
        restoredState = savedInstanceState;
        loadData();
    }

    public void loadArguments() {
        workInfo = (WorkInfo) getArguments().getSerializable("mWorkInfo");
        activity = getActivity();
    }

    public void initViews() {
        listView = (CustomExpandableListView) rootView.findViewById(R.id.list_view);
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.header_work_details,null);
    }

    public void setupListeners() {

    }

    /**
     * 请求单元数据
     */
    public void requestUnits() {
        if(!requesting){
            requesting = true;
            // The common parameters from AppUtils are extended with the controller "c", the action
            // "a" and the work id as a string.
            HashMap<String ,String> params = AppUtils.getCommonParams(activity);
            params.put("c","CourseWork");
            params.put("a","QueryUserCourseWorkDetail");
            params.put("coursework_id",String.valueOf(workInfo.mWorkId));
            HttpClient.post().url("http://edu.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {
                @Override
                public void onBefore(Request request) {
                    if(!unitsLoaded){
                    }
                }

                @Override
                public void onAfter() {
                    // Clears the guard so that a later requestUnits call can post again.
                    requesting = false;
                }

                @Override
                public void onError(Call call, Exception e) {
                    if(activity != null && !activity.isFinishing()){
                        if(!unitsLoaded){
                        }
                        AppUtils.showToast(activity,e.toString());
                    }
                }

                @Override
                public void onResponse(String response) {
                    try {
                        // A result that arrives after the activity is gone or finishing is dropped
                        // without showing anything.
                        if(activity != null && !activity.isFinishing()){
                            JSONObject jsonObject = new JSONObject(response);
                            // Both a true success and code 200 are needed; a missing success or
                            // code key throws JSONException and ends in the catch below.
                            if(jsonObject.getBoolean("success") && jsonObject.getInt("code") == 200){
                                JSONArray mWorkUnitArr = jsonObject.getJSONArray("list");
                                // Progress is reported before the units are parsed; missing counts
                                // fall back to 0 and isStudy to false through optInt and
                                // optBoolean. A fragment recreated by the system has no callback.
                                if (callback != null) {
                                    callback.onStudyProgress(jsonObject.optInt("finishcount"),jsonObject.optInt("unlockcount"),jsonObject.optBoolean("isStudy"));
                                }
                                footerLen = JsonParser.getInstance().parseWorkUnits(activity,mWorkUnitArr,workUnitInfos,true);
                                if(!unitsLoaded){
                                    // Only the first load can stop here. If the parse returns -1
                                    // while unitsLoaded is false, the method returns without
                                    // showing units and unitsLoaded stays false; a return of 0 or
                                    // more sets it true. Once loaded, a negative result still
                                    // calls showUnits.
                                    if (footerLen < 0) {
                                        return;
                                    } else {
                                        unitsLoaded = true;
                                    }
                                }
                                showUnits();
                            }else{
                                if(!unitsLoaded){
                                }
                                // An error response sets footerLen to -1 and shows whatever
                                // workUnitInfos already holds, which may be empty.
                                footerLen = -1;
                                showUnits();
                            }
                        }
                    } catch (JSONException e) {
                        if(!unitsLoaded){
                        }
                        footerLen = -1;
                        showUnits();
                        AppUtils.showToast(activity,e.toString());
                    }
                }
            });
        }
    }

    /**
     * 显示作品单元列表
     */
    private void showUnits() {
        // A header view may be added only once, so a later call only sets the new adapter.
        listView.setAdapter(new WorkUnitAdapter(activity,workUnitInfos));
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(headerView);
        }
    }
}
