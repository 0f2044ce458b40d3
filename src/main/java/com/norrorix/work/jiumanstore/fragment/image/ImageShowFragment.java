/*
 * Shows the images of one folder in a grid with sticky headers, grouping them by their add date.
 * The folder and file paths come from the fragment arguments; a background task lists the images,
 * then computeSections numbers the date groups and setAdapter builds the grid. On recreation the
 * saved list is renumbered and the grid's scroll state restored instead of reloading. The hosting
 * ImageShowActivity receives a Handler through which message 1 refreshes the grid, and this
 * fragment is handed to the adapter as its ImageSelectListener.
 */
package com.norrorix.work.jiumanstore.fragment.image;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.img.ImageShowActivity;
import com.norrorix.work.jiumanstore.adapter.image.ImageGridAdapter;
import com.norrorix.work.jiumanstore.bean.ImageInfo;
import com.norrorix.work.jiumanstore.utils.ImageHelper;
import com.norrorix.work.jiumanstore.utils.listener.ImageSelectListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * 显示指定文件夹中的缩略图
 */
public class ImageShowFragment extends Fragment implements
        ImageSelectListener {

    private View rootView;
    private StickyGridHeadersGridView gridView;
    private ImageGridAdapter gridAdapter;
    private RelativeLayout loadView;
    private AnimationDrawable loadAnim;

    // 每一组显示的数量，用数组表示 0: 2 1: 3
    private int[] sectionCounts;
    private ArrayList<ImageInfo> images = new ArrayList<>(); // 图片列表
    /**
     * Maps each add-date string to its section number. Neither it nor sectionCount is ever
     * cleared, so numbers persist across calls of computeSections.
     */
    private Map<String, Integer> sectionMap =
            new HashMap<>(); // 日期映射
    public ImageInfo selectedImage = null; // 选中的图片

    private String dirPath = ""; // 文件夹路径
    private String filePath = null; // 图片路径
    private boolean isLoaded = false; // true表示缩略图已经装载
    /**
     * Starts at 1, so after n distinct dates it equals n + 1.
     */
    private int sectionCount = 1; // 下一个日期分组的序号

    private ImageShowActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView =
                    LayoutInflater.from(getActivity()).inflate(R.layout.fragment_image_show,
                            container, false);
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
        outState.putSerializable("imageList", images);
        outState.putBoolean("isLoaded", isLoaded);
        // Before initViews runs there is no grid, and only the list and the flag are saved.
        if (gridView != null) {
            outState.putParcelable("keepPos", gridView.onSaveInstanceState());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // readArguments needs non-null arguments holding dirPath and filePath, and initViews must
        // run before any load or restore touches the views.
        readArguments();
        initViews();
        initListeners();
        if (savedInstanceState == null) {
            loadImages();
        } else {
            isLoaded = savedInstanceState.getBoolean("isLoaded");
            if (isLoaded) {
                images =
                        (ArrayList<ImageInfo>) savedInstanceState.getSerializable("imageList");
                // The sections and the adapter are rebuilt from the saved list, then the scroll
                // state is restored.
                computeSections();
                setAdapter();
                Parcelable state = savedInstanceState.getParcelable("keepPos");
                if (state != null) {
                    gridView.onRestoreInstanceState(state);
                }
            } else {
                loadImages();
            }
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        dirPath = bundle.getString("dirPath");
        filePath = bundle.getString("filePath");
    }

    private void initViews() {
        gridView = (StickyGridHeadersGridView) rootView.findViewById(R.id.grid_view);
        loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
        ImageView loadImg = (ImageView) rootView.findViewById(R.id.load_img);
        loadAnim = (AnimationDrawable) loadImg.getDrawable();
    }

    private void initListeners() {
        // Universal Image Loader pauses its loading while the grid scrolls and while it flings.
        gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
    }

    /**
     * 分线程读取图片
     */
    private void loadImages() {
        new AsyncTask<Void, Void, ArrayList<ImageInfo>>() {

            @Override
            protected void onPreExecute() {
                gridView.setVisibility(View.GONE);
                loadView.setVisibility(View.VISIBLE);
                if (!loadAnim.isRunning()) {
                    loadAnim.start();
                }
            }

            @Override
            protected ArrayList<ImageInfo> doInBackground(Void... params) {
                return ImageHelper.getInstance().listImagesInFolder(getActivity(), dirPath, filePath);
            }

            protected void onPostExecute(ArrayList<ImageInfo> result) {
                onImagesLoaded(result);
            }

            protected void onImagesLoaded(ArrayList<ImageInfo> result) {
                images = result;
                isLoaded = true;
                gridView.setVisibility(View.VISIBLE);
                loadView.setVisibility(View.GONE);
                if (loadAnim.isRunning()) {
                    loadAnim.stop();
                }
                // images already holds the new list, and sections are computed before the adapter
                // is built so every item carries its section.
                computeSections();
                setAdapter();
            }

        }.execute();
    }

    /**
     * 按添加日期对获取的图片进行分组
     */
    private void computeSections() {
        // 首先确定分组的标签，采用时间作为分组依据
        ListIterator<ImageInfo> iterator = images.listIterator();
        while (iterator.hasNext()) {
            ImageInfo info = iterator.next();
            String date = info.mAddTime;
            // 如果不包含在sectionMap中，则作为一个新的分组
            if (!sectionMap.containsKey(date)) {
                info.mSection = sectionCount;
                sectionMap.put(date, sectionCount);
                sectionCount++;
            } else {
                info.mSection = sectionMap.get(date);
            }
        }
        if (sectionCount >= 2) {
            // The array has one slot fewer than there are sections, since the last group's count
            // is never stored. If no date has ever been numbered, the array is left unassigned.
            sectionCounts = new int[sectionCount - 2];
            // currentSection是当前分组的序号
            int currentSection = 1;
            // 每组中图片的数量（行优先）
            int count = 0;
            // The loop assumes images of one date are adjacent and groups appear in number order.
            // Traced with A, A, A, B, B: group 1 counts 1, 2, 3 and marks the second image. The
            // change to B then stores sectionCounts[0] = 3 and restarts at 1, and the fifth image,
            // at count 2, is marked.
            for (int i = 0; i < images.size(); i++) {
                if (currentSection == images.get(i).mSection) {
                    count++;
                    // Marks every second image of a group (2nd, 4th, ...) with mPosition 1. The
                    // first image after a group change is counted as 1 but never marked.
                    if (count % 2 == 0) {
                        images.get(i).mPosition = 1;
                    }
                } else { // 换组之前记录数量
                    sectionCounts[currentSection - 1] = count;
                    currentSection++;
                    count = 1;
                }
            }
        }
    }

    private void setAdapter() {
        gridAdapter = new ImageGridAdapter(getActivity(), this, gridView, images, filePath);
        gridView.setAdapter(gridAdapter);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an ImageShowActivity, or the cast throws. The handler field is set when
        // the fragment is constructed, so it is already non-null when registered below.
        activity = (ImageShowActivity) context;
        // 注册Handler
        activity.setHandler(handler);
    }

    /**
     * 处理FragmentActivity中传入的Message
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 acts: it redraws the grid if an adapter exists, which is not the case
            // before the first load finishes. Other messages are ignored.
            switch (msg.what) {
                case 1:
                    if (gridAdapter != null) {
                        gridAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void onImageSelected(ImageInfo imageInfo) {
        // Keeps only the latest pick; null until the first call.
        this.selectedImage = imageInfo;
    }

}
