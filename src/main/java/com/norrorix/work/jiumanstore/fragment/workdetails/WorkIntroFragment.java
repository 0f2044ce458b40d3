/*
 * Fragment that lists a work's introduction entries in a vertical RecyclerView. newInstance puts
 * the WorkInfo in the arguments; onActivityCreated reads it back, finds the list, keeps the saved
 * bundle and calls loadData. loadData runs only while the page is visible and the activity is
 * alive. On a fresh start it has JsonParser work on workInfo.mIntroduce and workInfo.mIntroduces
 * and then lists mIntroduces; after recreation it first takes the WorkInfo from the saved bundle.
 */
package com.norrorix.work.jiumanstore.fragment.workdetails;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.adapter.work.WorkIntroAdapter;
import com.norrorix.work.jiumanstore.base.BaseFragment;
import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;

public class WorkIntroFragment extends BaseFragment {
    private WorkInfo workInfo = new WorkInfo();
    private View introView;
    /**
     * Set in onActivityCreated and never cleared, so after recreation every later loadData call
     * takes the restored branch.
     */
    private Bundle restoredState;
    private RecyclerView recyclerView;
    private WorkIntroAdapter adapter;

    @Override
    protected void loadData() {
        if (isUserVisible && getActivity() != null && !getActivity().isFinishing() && isCreated) {
            if (restoredState == null) {
                requestIntro();
            } else {
                workInfo = (WorkInfo) restoredState.getSerializable("mWorkInfo");
                showIntro();
            }
        }
    }

    /**
     * 获取fragment实例
     * @param workInfo 作品信息
     * @return 返回介绍类的fragment
     */
    public static WorkIntroFragment newInstance(WorkInfo workInfo) {
        Bundle args = new Bundle();
        WorkIntroFragment introFragment = new WorkIntroFragment();
        // The key "mWorkInfo" is shared by the arguments, onSaveInstanceState and loadData;
        // renaming it in one place breaks the others.
        args.putSerializable("mWorkInfo", workInfo);
        introFragment.setArguments(args);
        return introFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (introView == null) {
            introView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_work_details_intro, null);
        } else {
            // The view is inflated once and reused; Android refuses to add a view that already has
            // a parent, so it is detached from its old container before being returned.
            final ViewGroup parent = (ViewGroup) introView.getParent();
            if (null != parent) {
                parent.removeView(introView);
            }
        }
        return introView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mWorkInfo", workInfo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadArguments();
        // Arguments and views must be ready first, because loadData may reach showIntro, which
        // reads workInfo and recyclerView.
        initViews();
        setupListeners();
        restoredState = savedInstanceState;
        loadData();
    }

    public void loadArguments() {
        workInfo = (WorkInfo) getArguments().getSerializable("mWorkInfo");
    }

    public void initViews() {
        recyclerView = (RecyclerView) introView.findViewById(R.id.recycler_view);
    }

    public void setupListeners() {

    }

    private void requestIntro() {
        JsonParser.getInstance().parseWorkIntroduces(getContext(), workInfo.mIntroduce, workInfo.mIntroduces);
        showIntro();
    }

    private void showIntro() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new WorkIntroAdapter(R.layout.item_work_details_introduce, workInfo.mIntroduces);
        recyclerView.setAdapter(adapter);
    }
}
