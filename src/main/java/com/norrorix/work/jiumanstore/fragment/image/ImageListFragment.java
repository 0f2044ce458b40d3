/*
 * Shows local images grouped by folder in a RecyclerView, reading the media store on a background
 * thread. A Cursor from ImageHelper is the shared input: setUserVisibleHint and onActivityResult
 * replace it before calling loadImages, and the load queries one itself if none is set. Each load
 * records the cursor's row count in lastCount, and onActivityResult compares a fresh count against
 * it to decide whether to reload. The folder list, isLoaded and lastCount go into the saved state,
 * so a restored fragment whose list had loaded shows it again without querying.
 */
package com.norrorix.work.jiumanstore.fragment.image;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.adapter.image.ImageCategoryAdapter;
import com.norrorix.work.jiumanstore.bean.ImageInfo;
import com.norrorix.work.jiumanstore.utils.ImageHelper;
import com.norrorix.work.jiumanstore.utils.decoration.SpacingItemDecoration;

import java.util.ArrayList;

/**
 * 分组形式显示本地图片的Fragment
 */
public class ImageListFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private RelativeLayout loadView;
    private AnimationDrawable loadAnim;

    private ArrayList<ImageInfo> imageList = new ArrayList<>();

    // true表示图片列表已经装载
    private boolean isLoaded = false;
    /**
     * Row count of the cursor read by the last load, or 0 if no cursor could be opened.
     */
    private int lastCount;
    private Cursor cursor = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is kept across view recreations, and the same tree is returned each time.
        // It is first detached from any earlier parent so it can be added again.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.activity_normal_recyclerview_without_header, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("imageList", imageList);
        outState.putBoolean("isLoaded", isLoaded);
        outState.putInt("lastCount", lastCount);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // Each time the page becomes visible a new query runs, and if it opens a full reload
        // follows. A null cursor leaves the current list as it is.
        if (isVisible) {
            // 重新创建游标，成功则重新读取图片
            cursor = ImageHelper.getInstance().queryMediaImages(getActivity(), "");
            if (cursor != null) {
                loadImages();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initData();
        initViews();
        initListeners();
        // A fresh start always loads. A restore reloads only when the saved state says the earlier
        // load had not finished.
        if (savedInstanceState == null) {
            loadImages();
        } else {
            isLoaded = savedInstanceState.getBoolean("isLoaded");
            if (isLoaded) {
                imageList = (ArrayList<ImageInfo>) savedInstanceState
                        .getSerializable("imageList");
                lastCount = savedInstanceState.getInt("lastCount");
                setAdapter();
            } else {
                loadImages();
            }
        }
    }

    private void initData() {
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
        ImageView loadImg = (ImageView) rootView.findViewById(R.id.load_img);
        loadAnim = (AnimationDrawable) loadImg.getDrawable();
    }

    private void initListeners() {
        recyclerView.addItemDecoration(new SpacingItemDecoration());
    }

    /**
     * 分线程读取图片
     */
    private void loadImages() {
        new AsyncTask<Void, Void, ArrayList<ImageInfo>>() {

            @Override
            protected void onPreExecute() {
                // The old list is emptied while the list view is hidden; onImagesLoaded then swaps
                // in the result list rather than filling this one.
                imageList.clear();
                recyclerView.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
                if (!loadAnim.isRunning()) {
                    loadAnim.start();
                }
            }

            @Override
            protected ArrayList<ImageInfo> doInBackground(Void... params) {
                // The cursor is queried here only when no caller has set one.
                if (cursor == null) {
                    cursor = ImageHelper.getInstance().queryMediaImages(getActivity(), "");
                }
                lastCount = cursor == null ? 0 : cursor.getCount();
                return ImageHelper.getInstance().collectFolders(getActivity(), cursor);
            }

            protected void onPostExecute(ArrayList<ImageInfo> result) {
                onImagesLoaded(result);
            }

            protected void onImagesLoaded(ArrayList<ImageInfo> result) {
                imageList = result;
                isLoaded = true;
                recyclerView.setVisibility(View.VISIBLE);
                loadView.setVisibility(View.GONE);
                if (loadAnim.isRunning()) {
                    loadAnim.stop();
                }
                setAdapter();
            }

        }.execute();
    }

    /**
     * Each call builds a new adapter and layout manager over the current imageList.
     */
    private void setAdapter() {
        recyclerView.setAdapter(new ImageCategoryAdapter(getActivity(), recyclerView, imageList));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) { // 返回后若图片数量增加则重新读取
            cursor = ImageHelper.getInstance().queryMediaImages(getActivity(), "");
            if (cursor != null) {
                // Only growth triggers a reload: with lastCount 40, a return with 41 rows reloads,
                // while 40 or 39 keeps the shown list.
                if (cursor.getCount() > lastCount) {
                    loadImages();
                } else {
                    // loadImages closes the cursor it reads; one that is not read is closed here.
                    cursor.close();
                }
            }
        }
    }

}
