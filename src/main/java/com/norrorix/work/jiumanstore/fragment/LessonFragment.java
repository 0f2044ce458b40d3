/*
 * Shows a paged list of lessons in a two-column staggered grid, with a tab bar of lesson types
 * above it. On a fresh start LessonTypeLoader is given typeInfos and this fragment as its
 * listener, and its event 3 in onAction builds the tabs. The handler then selects the tab matching
 * the current type fields and reloads the first page through loadLessons. Tab taps reset those
 * fields and reload, pull-to-refresh and load-more call loadLessons directly, and its HTTP
 * callbacks fill lessonInfos and switch between the loading, retry and list views. The type fields
 * and both lists are saved to the instance bundle and restored in loadData.
 */
package com.norrorix.work.jiumanstore.fragment;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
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
import com.norrorix.work.jiumanstore.a.user.UserSearchActivity;
import com.norrorix.work.jiumanstore.adapter.lesson.GoodLessonAdapter;
import com.norrorix.work.jiumanstore.base.BaseFragment;
import com.norrorix.work.jiumanstore.bean.LessonInfo;
import com.norrorix.work.jiumanstore.bean.LessonTypeInfo;
import com.norrorix.work.jiumanstore.thread.loader.LessonTypeLoader;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.ActionListener;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;
import com.norrorix.work.jiumanstore.view.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.work.jiumanstore.view.recyclerview.GridSpanSizeLookup;
import com.norrorix.work.jiumanstore.view.recyclerview.LessonAdapter;
import com.norrorix.work.jiumanstore.view.recyclerview.RecyclerScrollListener;
import com.norrorix.work.jiumanstore.view.recyclerview.decoration.SpaceItemDecoration;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonFragment extends BaseFragment implements View.OnClickListener,ActionListener,RecyclerScrollListener.ScrollLoadCallback,
        OnLoadmoreListener, OnRefreshListener {

    /**
     * Static reference to the host activity, set in initArgs; the HTTP callbacks check that it is
     * not finishing before they touch any views.
     */
    public static Activity activity;

    private View rootView;
    private RecyclerView recyclerView;
    private TabLayout tabLayout;
    private LayoutInflater layoutInflater;
    private AnimationDrawable loadAnimation;
    private RelativeLayout loadView, searchView;
    private LinearLayout reloadView;
    /**
     * scrollPosition holds the lower of the two columns' last visible positions, taken from
     * onScrollPositionChanged, and is applied when the grid is first built; pageIndex takes the
     * value returned by the lesson parser and is zeroed on each first-page reload.
     */
    private int itemWidth, scrollPosition, pageIndex;
    /**
     * Starts true so that the automatic selection of the first tab added in initTabs is swallowed,
     * instead of resetting the type fields and reloading.
     */
    private boolean ignoreTabSelect = true;
    private ArrayList<LessonTypeInfo> typeInfos = new ArrayList<>();
    private ArrayList<LessonInfo> lessonInfos = new ArrayList<>();
    private LessonAdapter lessonAdapter;
    /**
     * Current filter. isAllType 0 means the first ("all") tab; otherwise mainType and level come
     * from the selected type. Only values above zero are sent as request parameters in
     * loadLessons.
     */
    private int isAllType, mainType, thirdType, level, subType;
    private final int stateIdle = 0, stateLoading = 1, stateError = 2, stateEmpty = 3;
    private RecyclerView.LayoutManager layoutManager;
    private RefreshLayout refreshLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept across view recreation; when it is reused it is first
        // detached from its previous parent, since a view can have only one parent and adding it
        // again would throw.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_main_oto, container, false);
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
        // Order matters: initArgs sets activity and the inflater, initListeners needs the views
        // found by initViews, and loadData needs the tab listener in place so the tab selection it
        // triggers is handled.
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
        // The lists are stored as Serializable, so their elements must be serializable for the
        // state to be written; loadData reads these same keys back.
        savedInstanceState.putBoolean("mIsLoaded", isLoaded);
        savedInstanceState.putSerializable("mTypeInfos", typeInfos);
        savedInstanceState.putSerializable("mLessonInfos", lessonInfos);
        savedInstanceState.putInt("mType_IsAll", isAllType);
        savedInstanceState.putInt("mType_MainType", mainType);
        savedInstanceState.putInt("mType_ThirdType", thirdType);
        savedInstanceState.putInt("mType_Level", level);
        savedInstanceState.putInt("mType_SubType", subType);
    }

    @Override
    protected void loadData() {
        if (isUserVisible && getActivity() != null
                && !getActivity().isFinishing() && isCreated) {
            // Fresh start with no data: fetch the types, and onAction builds the tabs once they
            // arrive. The else branch restores from savedState; with no bundle and lessons
            // already loaded there is nothing to do.
            if (savedState == null && lessonInfos.size() == 0) {
                LessonTypeLoader loader = new LessonTypeLoader(
                        getContext(), this, 3, LessonTypeLoader.KEY_MAIN_LIST);
                loader.loadLessonTypes(typeInfos);
            } else if (savedState != null) {
                // Missing keys fall back to isAllType 1 and zero for the rest; then
                // selectTabByType compares mainType 0 with each type and, if none has mMainType 0,
                // selects the last tab.
                isAllType = savedState.getInt("mType_IsAll", 1);
                mainType = savedState.getInt("mType_MainType", 0);
                thirdType = savedState.getInt("mType_ThirdType", 0);
                level = savedState.getInt("mType_Level", 0);
                subType = savedState.getInt("mType_SubType", 0);
                // Unchecked casts; these are the lists written in onSaveInstanceState, and they
                // replace the field instances.
                typeInfos = (ArrayList<LessonTypeInfo>) savedState.getSerializable("mTypeInfos");
                lessonInfos = (ArrayList<LessonInfo>) savedState.getSerializable("mLessonInfos");
                setupLessonList();
                // The tab bar is built again from the restored types; selecting the restored
                // type's tab reloads the first page.
                initTabs();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initArgs() {
        activity = getActivity();
        ignoreTabSelect = true;
        layoutInflater = LayoutInflater.from(activity);
        // 60dp converted to pixels for the current screen density.
        itemWidth = AppUtils.dpToPx(activity, 60.0F);
    }

    public void initViews() {
        searchView = (RelativeLayout) rootView.findViewById(R.id.search_view);
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        loadView = (RelativeLayout) rootView.findViewById(R.id.load_view);
        // The loading image's drawable must be an AnimationDrawable or this cast throws; onBefore
        // and onAfter of the request start and stop it.
        loadAnimation = (AnimationDrawable) ((ImageView) rootView.findViewById(R.id.load_img)).getDrawable();
        reloadView = (LinearLayout) rootView.findViewById(R.id.reload_view);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // The header shows the last refresh time, and the load-more footer uses the Scale spinner
        // style.
        refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()).setEnableLastTime(true));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getContext()).setSpinnerStyle(com.scwang.smartrefresh.layout.constant.SpinnerStyle.Scale));

    }

    public void initListeners() {
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        searchView.setOnClickListener(this);
        reloadView.setOnClickListener(this);
        // The scroll listener reports back through onScrollPositionChanged, which records how far
        // the grid has been scrolled.
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 is the "all" tab, so tab n maps to typeInfos.get(n - 1); tapping tab 2
                // takes mainType and level from typeInfos.get(1).
                int position = tab.getPosition();
                // the selection made by code for the first tab does not trigger a reload
                if (ignoreTabSelect) {
                    ignoreTabSelect = false;
                } else {
                    // Any real selection clears subType and thirdType; only mainType and level
                    // come from the chosen type, and a level of zero or below is stored as 0 so
                    // that loadLessons leaves it out.
                    subType = 0;
                    thirdType = 0;
                    if (position == 0) {
                        isAllType = 0;
                        level = 0;
                        mainType = 0;
                    } else {
                        isAllType = 1;
                        mainType = typeInfos.get(position - 1).mMainType;
                        if (typeInfos.get(position - 1).mLevel > 0) {
                            level = typeInfos.get(position - 1).mLevel;
                        } else {
                            level = 0;
                        }
                    }
                    // Message 1 empties the list and requests page 0 with the new filter.
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initTabs() {
        // Fixed mode spreads the tabs across the bar's width; setTabPadding then resizes each tab
        // to the width of its text.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // A retry builds the tabs again: the old ones go, and the first one added is again selected by code.
        tabLayout.removeAllTabs();
        ignoreTabSelect = true;
        // One tab more than there are types: index 0 is the "all" tab and index i shows
        // typeInfos.get(i - 1), so three types give four tabs.
        for (int i = 0; i < typeInfos.size() + 1; i++) {
            if (i == 0) {
                tabLayout.addTab(tabLayout.newTab().setText("全部"));
            } else {
                tabLayout.addTab(tabLayout.newTab().setText(typeInfos.get(i - 1).mTypeName));
            }
        }
        setTabPadding(tabLayout);
        // The message is handled on a later pass of the main loop; by then addTab has already
        // consumed ignoreTabSelect with its automatic first-tab selection, so the selection made
        // there does reload.
        handler.sendEmptyMessage(0);
    }

    private void setupLessonList() {
        // Shown again here because a rejected first-page response hides the list.
        if (recyclerView.getVisibility() != View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Once the adapter exists, a change notification is all that happens; the grid, span
        // lookup and spacing decoration are set up only on the first call.
        if (lessonAdapter != null) {
            lessonAdapter.notifyDataSetChanged();
        } else {
            lessonAdapter = new LessonAdapter(new GoodLessonAdapter(activity, lessonInfos));
            recyclerView.setAdapter(lessonAdapter);
            layoutManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            ((ExStaggeredGridLayoutManager) layoutManager).setSpanSizeLookup(new GridSpanSizeLookup(lessonAdapter, 2));
            recyclerView.addItemDecoration(new SpaceItemDecoration());
            // Scrolls to the position last recorded by onScrollPositionChanged, with -1 skipping
            // it; the position is set before the manager is attached to the view.
            if (scrollPosition != -1) {
                layoutManager.scrollToPosition(scrollPosition);
            }
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    /**
     * pageTab is only passed through to selectTab and plays no part in choosing the tab.
     */
    private void selectTabByType(int pageTab) {
        // A level above zero wins over mainType, mainType 7 maps to the "all" tab, and otherwise
        // the first type with the same mainType is chosen; if the loop reaches the last type
        // without a match, the last tab is selected. For example, with type levels 1, 2, 3 and
        // level 2 the match is at i 1, so tab 2 is selected. With an empty typeInfos nothing is
        // selected and no load is sent.
        if (isAllType != 0) {
            for (int i = 0; i < typeInfos.size(); i++) {
                if (level > 0) {
                    if (level == typeInfos.get(i).mLevel) {
                        selectTab(i + 1, pageTab);
                        break;
                    }
                } else {
                    if (mainType == 7) {
                        selectTab(0, pageTab);
                        break;
                    } else {
                        if (mainType == typeInfos.get(i).mMainType) {
                            selectTab(i + 1, pageTab);
                            break;
                        }
                    }
                }
                if (i == typeInfos.size() - 1) {
                    selectTab(typeInfos.size(), pageTab);
                    break;
                }
            }
        } else {
            selectTab(0, pageTab);
        }
    }

    /**
     * When the tab differs from the current one, onTabSelected also resets the type fields from it
     * and sends its own reload message.
     */
    private void selectTab(int position, int pageTab) {
        // Selecting the tab that is already selected sends no callback; the handler message below
        // does the actual load.
        tabLayout.getTabAt(position).select();
        handler.sendEmptyMessage(1);
    }

    private void loadLessons(boolean refresh) {
        HashMap<String, String> params = AppUtils.getCommonParams(activity);
        params.put("c", "Lesson");
        params.put("a", "QueryLessonCanOrder");
        // A refresh asks for page 0; load-more asks for the page AppUtils.computePageCount derives
        // from the number of lessons already held, with 10 per page.
        params.put("pageno", String.valueOf(refresh ? 0 : AppUtils.computePageCount(lessonInfos.size())));
        params.put("pagesize", String.valueOf(10));
        // Filter values of zero are left out of the request, so the "all" tab sends no type
        // parameters at all.
        if (level > 0) {
            params.put("level", String.valueOf(level));
        }
        if (mainType > 0) {
            params.put("maintype", String.valueOf(mainType));
        }
        if (subType > 0) {
            params.put("subtype", String.valueOf(subType));
        }
        if (thirdType > 0) {
            params.put("thirdtype", String.valueOf(thirdType));
        }
        HttpClient.get().url("http://store.example:8081/indexapp.php").params(params).build().execute(new HttpCallback() {

            @Override
            public void onBefore(Request request) {
                // The full-screen loading view appears only while the list is empty; with lessons
                // showing, the refresh header or footer is the only progress indicator.
                if (lessonInfos.size() <= 0) {
                    loadView.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                    if (!loadAnimation.isRunning()) {
                        loadAnimation.start();
                    }
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                if (activity != null && !activity.isFinishing()) {
                    // The retry view replaces only an empty list; with lessons already shown, the
                    // error is reported through the toast alone.
                    if (lessonInfos.size() <= 0) {
                        reloadView.setVisibility(View.VISIBLE);
                    }
                    AppUtils.setRefreshState(refreshLayout, !refresh, false);
                    AppUtils.showToast(LessonFragment.activity, e.toString());
                }
            }

            @Override
            public void onResponse(String response) {
                if (activity != null && !activity.isFinishing()) {
                    try {
                        JSONObject res = new JSONObject(response);
                        // A request counts as successful only when success is true and code is
                        // 200; anything else ends the refresh or load-more as failed.
                        if (res.getBoolean("success") && res.getInt("code") == 200) {
                            // The old lessons are cleared only after a good first-page response,
                            // so a failed pull-to-refresh keeps what is already shown.
                            if (refresh) {
                                lessonInfos.clear();
                            }
                            String imgPrefix = res.getString("imgprefix");
                            JSONArray jsonArray = res.getJSONArray("list");
                            // lessonInfos is handed to the parser as the target list, and its
                            // return value replaces pageIndex.
                            pageIndex = JsonParser.getInstance().parseLessons(activity, jsonArray, lessonInfos, imgPrefix, 0);
                            setupLessonList();
                            AppUtils.setRefreshState(refreshLayout, !refresh, true);
                        } else {
                            // A rejected first page hides the list, while a rejected load-more
                            // leaves it visible.
                            recyclerView.setVisibility(refresh ? View.GONE : View.VISIBLE);
                            AppUtils.setRefreshState(refreshLayout, !refresh, false);
                        }
                    } catch (JSONException e) {
                        // A malformed response keeps the current list and is reported only through
                        // a toast.
                        AppUtils.setRefreshState(refreshLayout, !refresh, false);
                        AppUtils.showToast(activity, e.toString());
                    }
                }
            }

            @Override
            public void onAfter() {
                // Hides the loading view and stops its animation whether or not onBefore showed
                // them.
                loadView.setVisibility(View.GONE);
                if (loadAnimation.isRunning()) {
                    loadAnimation.stop();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A tap is ignored when AppUtils.isDoubleClick reports it as a repeat.
        if (!AppUtils.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.search_view:
                    UserSearchActivity.start(getContext());
                    break;

                case R.id.reload_view:
                    // Retrying starts over from the types: the loader is given the emptied
                    // typeInfos, and its event 3 rebuilds the tabs, which in turn reloads the
                    // lessons.
                    if (typeInfos != null) {
                        typeInfos.clear();
                    }
                    LessonTypeLoader loader = new LessonTypeLoader(
                            getContext(), this, 3, LessonTypeLoader.KEY_MAIN_LIST);
                    loader.loadLessonTypes(typeInfos);
                    break;
            }
        }
    }

    // 0: select the tab of the current type, 1: reload the first page
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    selectTabByType(0);
                    break;
                case 1:
                    // The list is emptied and the adapter notified before the request, so old
                    // lessons vanish at once and onBefore shows the loading view because the list
                    // is now empty.
                    pageIndex = 0;
                    lessonInfos.clear();
                    if (lessonAdapter != null) {
                        lessonAdapter.notifyDataSetChanged();
                    }
                    loadLessons(true);
                    break;
            }
        }

    };

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onScrollPositionChanged(RecyclerView recyclerView, int scrollPosition) {
        // Only the staggered grid is handled; of its two columns' last visible positions the
        // smaller is kept, so positions 7 and 8 give 7.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            int[] lastVisibleItem = ((ExStaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            this.scrollPosition = Math.min(lastVisibleItem[0], lastVisibleItem[1]);
        }
    }

    @Override
    public void onAction(int event, int eventType) {
        switch (event) {
            // Event -1001 shows the retry view; event 3, the same value passed to the
            // LessonTypeLoader constructor, builds the tabs.
            case -1001:
                reloadView.setVisibility(View.VISIBLE);
                break;
            case 3:
                initTabs();
                break;
        }
    }


    public void setTabPadding(final TabLayout tabLayout) {
        // Runs on a later pass of the main loop. Each tab loses its padding and is set to its
        // label's width with 10dp margins on both sides; a label not yet laid out reports width 0
        // and is measured unconstrained instead.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The TabLayout's first child is the strip holding one view per tab.
                    LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    int padding = AppUtils.dpToPx(tabLayout.getContext(), 10.0F);
                    for (int i = 0; i < tabStrip.getChildCount(); i++) {
                        View tabView = tabStrip.getChildAt(i);
                        //利用反射拿到 TextView 对象
                        Field mTextViewField = tabView.getClass().getDeclaredField("textView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);

                        tabView.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the
                            // text's natural width.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tabView.getLayoutParams();
                        layoutParams.width=width;
                        layoutParams.leftMargin=padding;
                        layoutParams.rightMargin=padding;

                        tabView.setLayoutParams(layoutParams);
                        tabView.invalidate();

                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Pull-to-refresh asks for page 0 without clearing first; the list is replaced only when
        // the response succeeds.
        loadLessons(true);
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Load-more asks for the next page, derived from how many lessons are already held.
        loadLessons(false);
    }
}
