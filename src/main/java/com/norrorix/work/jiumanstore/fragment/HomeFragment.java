/*
 * Drives the home page. It reuses one inflated root view and wires two start buttons that both
 * open SelectLvActivity. It also pages course works from the server into the works list.
 * onActivityCreated runs setup in a fixed order: inflater, view lookup, click binding, then
 * loadData. Requests go through onAction, where code 1 loads work types into workTypes, 0 fetches
 * the first page of works, and -1001 empties both lists.
 */
package com.norrorix.work.jiumanstore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.home.SelectLvActivity;
import com.norrorix.work.jiumanstore.base.BaseFragment;
import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.bean.WorkTypeInfo;
import com.norrorix.work.jiumanstore.thread.loader.WorkTypeLoader;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.ActionListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements ActionListener {

    private View rootView;
    private LayoutInflater layoutInflater;
    private RefreshLayout refreshLayout;
    private TextView startLearnView;
    private TextView startLearnView2;
    private ArrayList<WorkInfo> works = new ArrayList<>();
    private ArrayList<WorkTypeInfo> workTypes = new ArrayList<>();
    private ArrayList<View> tabViews = new ArrayList<>();
    private ArrayList<View> pageViews = new ArrayList<>();

    private int pageIndex = 0;
    private int typeIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root view is inflated once and kept across view recreation; a reused view is
        // detached from its old parent first, because a View that still has a parent cannot be
        // added to another.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_homepager, container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initInflater();
        initViews();
        // bindClicks depends on initViews having found both buttons first, otherwise
        // setOnClickListener is called on null.
        bindClicks();
        loadData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only pageIndex is saved; loadData resets it to 0 whenever its guard passes.
        outState.putInt("mCurrentIndex", pageIndex);
    }

    @Override
    protected void loadData() {
        // Proceeds only when the page is visible, the activity is alive and not finishing, the
        // fragment is created and no saved state exists; otherwise pageIndex keeps its value.
        if (!isUserVisible || getActivity() == null || getActivity().isFinishing() || !isCreated
                || savedState != null) {
            return;
        }
        pageIndex = 0;
    }

    public void initInflater() {
        layoutInflater = LayoutInflater.from(getContext());
    }

    public void initViews() {
        startLearnView = (TextView) rootView.findViewById(R.id.tv_start_learn);
        startLearnView2=(TextView) rootView.findViewById(R.id.tv_start_learn2);

    }

    private void reloadData() {

    }

    private void loadWorks(final boolean isRefresh, final boolean showLoading) {
        HashMap<String, String> map = AppUtils.getCommonParams(getContext());
        map.put("c", "CourseWork");
        map.put("a", "QueryCourseWork");
        // A refresh asks for page 0; loading more asks for the page AppUtils.computePageCount
        // derives from the number of works already held, with ten items per page.
        int pageNo = isRefresh ? 0 : AppUtils.computePageCount(works.size());
        map.put("pageno", String.valueOf(pageNo));
        map.put("pagesize", String.valueOf(10));
        // workTypes must already hold an entry at typeIndex, so work types have to be loaded
        // before works or get throws IndexOutOfBoundsException.
        map.put("subject_id", String.valueOf(workTypes.get(typeIndex).mTypeId));
        HttpClient.post().url("http://edu.example:8081/indexapp.php").params(map)
                .build().execute(
                new HttpCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // Skips all UI updates when the fragment has no context or its activity is
                        // finishing.
                        if (HomeFragment.this.getContext() == null || HomeFragment.this.getActivity().isFinishing()) {
                            return;
                        }
                        AppUtils.showToast(HomeFragment.this.getContext(), e.toString());
                        // The second argument is true for a load-more request and false for a
                        // refresh; the third reports that the load failed.
                        AppUtils.setRefreshState(refreshLayout, !isRefresh, false);
                    }

                    @Override
                    public void onResponse(String response) {
                        if (HomeFragment.this.getActivity() == null || HomeFragment.this.getActivity().isFinishing()) {
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            boolean isSucceed = jsonObject.getBoolean("success");
                            // Success needs both success true and code 200; only a refresh clears
                            // works, so a later page appends to the items already there.
                            if (isSucceed && jsonObject.getInt("code") == 200) {
                                if (isRefresh) {
                                    works.clear();
                                }
                                String imgPrefix = jsonObject.getString("imgprefix");
                                JSONArray list = jsonObject.getJSONArray("list");
                                // The parser receives imgprefix along with the list and adds the
                                // items it builds to works.
                                JsonParser.getInstance().parseWorks(HomeFragment.this.getContext(), list, works, imgPrefix);
                                onAction(2, 0);
                                AppUtils.setRefreshState(refreshLayout, !isRefresh, true);
                            } else {
                                if (isRefresh) {
                                    works.clear();
                                }
                                // On a server-side failure a refresh still leaves works empty, and
                                // the refresh state follows the success flag, so a reply with
                                // success true but a code other than 200 is reported with true.
                                AppUtils.setRefreshState(refreshLayout, !isRefresh,
                                        jsonObject.getBoolean("success"));
                                onAction(2, 0);
                            }
                        } catch (JSONException e) {
                            // A malformed body or a missing field ends here, with the exception
                            // text shown as a toast.
                            AppUtils.showToast(HomeFragment.this.getContext(), e.toString());
                            AppUtils.setRefreshState(refreshLayout, !isRefresh,
                                    false);
                        }
                    }
                }
        );
    }
    public void bindClicks() {
        startLearnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectLvActivity.start(getContext());
            }
        });
        startLearnView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectLvActivity.start(getContext());
            }
        });
    }

    @Override
    public void onAction(int oper, int pos) {
        switch (oper) {
            case 1://加载分类
                // The loader is given this fragment as its listener and fills workTypes in place.
                new WorkTypeLoader(getContext(), this, 0).loadWorkTypes(workTypes);
                break;
            case 2:
                reloadData();
                break;
            case -1001://清除列表数据
                clearData();
                break;
            case 0://加载作品列表
                // Code 0 always requests a refresh from page 0, never a next page.
                loadWorks(true, true);
                break;
        }
    }

    /**
     * 清除列表数据
     */
    private void clearData() {
        // Clears the lists in place, so any holder of these same list objects, such as the work
        // type loader, sees them empty.
        if (works != null) {
            works.clear();
        }
        if (workTypes != null) {
            workTypes.clear();
        }
    }

}
