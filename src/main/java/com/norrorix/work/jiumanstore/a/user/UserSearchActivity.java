/*
 * Searches lessons by name and shows the results in a paged list with a hint header and a
 * load-more footer. The search button, the keyboard send/enter key and the reload view post
 * messages to handler, which hides the keyboard or clears the list and then calls loadLessons;
 * load-more comes from the scroll listener through onLoadMore. loadLessons runs one request at a
 * time, appends parsed lessons to the shared lessons list and calls showLessons. showLessons
 * either refreshes the existing adapter or builds a new one when the mode changes. The list, the
 * loaded flag, the scroll position and the mode are saved across recreation, and the list is
 * redrawn on restore if a load had succeeded.
 */
package com.norrorix.work.jiumanstore.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Request;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.adapter.lesson.LessonAdapter;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.LessonInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;
import com.norrorix.work.jiumanstore.view.recyclerview.ExStaggeredGridLayoutManager;
import com.norrorix.work.jiumanstore.view.recyclerview.HeaderFooterAdapter;
import com.norrorix.work.jiumanstore.view.recyclerview.RecyclerScrollListener;
import com.norrorix.work.jiumanstore.view.recyclerview.RecyclerViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *课程搜索
 */
public class UserSearchActivity extends BaseActivity implements RecyclerScrollListener.ScrollLoadCallback, View.OnClickListener {

    /**
     * Class name plus the time the class was initialised, so the value differs between process
     * runs but is the same for every instance within one run.
     */
    public final static String uniqueTag =  UserSearchActivity.class.getSimpleName()+System.currentTimeMillis();

    //recyclerview view
    private RelativeLayout backView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private HeaderFooterAdapter lessonAdapter;

    //回上拉加载数据  view
    private int addedCount;
    /**
     * 60 dp in pixels, computed in initView and passed to updateListFooter.
     */
    private int pixelMargin;
    private View headerView;
    private View loadMoreView;
    private TextView loadMoreText;
    private RelativeLayout loadingView;
    private TextView hintText;  //顶部 文本 提示

    //搜索 课程
    private TextView searchText;
    private EditText searchEdit;

    //数据load view
    private LinearLayout reloadView;
    private RelativeLayout loadView;
    /**
     * Shared result list: parseLessons appends to it, LessonAdapter is built over it, and its size
     * decides the next page number. msgSearch clears it, and a restore replaces it with the saved
     * copy.
     */
    private ArrayList<LessonInfo> lessons = new ArrayList<>(); //列表数据
    /**
     * Guards loadLessons so only one request runs at a time; onAfter clears it.
     */
    private boolean isLoading = false;
    /**
     * True once a first load has succeeded; it decides whether errors show the reload view and
     * whether saved state is restored.
     */
    private boolean isLoaded = false;
    /**
     * Saved across recreation, but updated only while the list uses ExStaggeredGridLayoutManager.
     */
    private int scrollPosition;
    /**
     * Mode used for first loads (search and reload); handler messages 0 and 1 set it.
     */
    private int pendingMode;
    /**
     * Mode the current adapter was built for; showLessons compares against it to choose refresh or
     * rebuild, and load-more passes it on.
     */
    private int currentType = 0;
    private AnimationDrawable loadingAnim;
    private AnimationDrawable loadMoreAnim;
    private LayoutInflater inflater;
    private Activity activity;

    /**
     * The mode values double as handler message codes: messages 0 and 1 select a mode, while 2 and
     * 3 are actions. The reload message uses -999 to stay clear of them.
     */
    private final int modeDefault = 0;//排序方式
    private final int modeSort = 1;
    private final int msgSearch = 2;//搜索课程
    private final int msgUpdateHint = 3;//更新顶部提示

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so every message below runs there in posting order.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case -999:
                    loadLessons(pendingMode, true);
                    break;


                case modeDefault://默认排序
                    pendingMode = modeDefault;
                    break;

                case modeSort://按学校排序
                    pendingMode = modeSort;
                    break;

                case msgSearch:

                    // Clearing first makes the next pageno come out as 1, so a new search starts
                    // from the first page instead of appending to old results.
                    lessons.clear();
                    //重置
                    if (lessonAdapter != null) {
                        lessonAdapter.notifyDataSetChanged();
                    }

                    AppUtils.hideKeyboard(activity);
                    loadLessons(pendingMode,true);
                    break;

                case msgUpdateHint:
                    // Posted after showLessons, so it sees the updated list size. The text is
                    // whatever the search box holds when the message runs.
                    hintText.setText(lessons.size()>0 ? "已找到与“" + searchEdit.getText().toString()+"”相关的课程" : "很抱歉！未找到与“" +searchEdit.getText().toString()+"”相关的课程");
                    break;
            }

        }

    };



    public static void start(Context context){
        context.startActivity(new Intent(context,UserSearchActivity.class));
        AppUtils.animateLeftIn(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list goes in as a Serializable, so its LessonInfo items have to be serializable for
        // the bundle to be written.
        outState.putBoolean("mIsLoaded", isLoaded);
        outState.putSerializable("mLessonInfos", lessons);
        outState.putInt("mCurrentIdex", scrollPosition);
        outState.putInt("mCurrent_Type", currentType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        // Only a completed first load is restored; otherwise the screen comes back empty with
        // isLoaded false. The new instance has no adapter yet, so showLessons builds one.
        if (isLoaded) {
            scrollPosition = savedInstanceState.getInt("mCurrentIdex", 0);
            currentType = savedInstanceState.getInt("mCurrent_Type", 0);
            lessons = (ArrayList<LessonInfo>) savedInstanceState.getSerializable("mLessonInfos");
            showLessons(currentType);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen is left.
        AppUtils.hideKeyboard(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so that request callbacks arriving later see null in onError and onResponse and
        // return without touching views or showing toasts.
        activity = null;

    }

    @Override
    public void initView() {
        activity = this;
        inflater = LayoutInflater.from(this);
        pixelMargin = AppUtils.dpToPx(this, 60.0F);
    }

    @Override
    public void initData() {

        //初始化 view
        backView = (RelativeLayout) findViewById(R.id.back_view);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Header and footer are inflated once, without a parent, and kept; showLessons attaches
        // them to the RecyclerView each time it rebuilds the adapter.
        headerView = inflater.inflate(R.layout.header_user_search_activity, null);
        hintText = (TextView) headerView.findViewById(R.id.hint_text);
        loadMoreView = inflater.inflate(R.layout.layout_load_more, null);
        loadMoreText = (TextView) loadMoreView.findViewById(R.id.loadmore_text);
        loadingView = (RelativeLayout) loadMoreView.findViewById(R.id.loading_view);
        // The id load_img exists both in the footer and in the activity layout; the footer one is
        // looked up inside loadMoreView and the full-screen one in the activity. Both drawables
        // are cast to AnimationDrawable.
        loadMoreAnim = (AnimationDrawable) ((ImageView) loadMoreView.findViewById(R.id.load_img)).getDrawable();
        loadView = (RelativeLayout) findViewById(R.id.load_view);
        loadingAnim = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
        reloadView = (LinearLayout) findViewById(R.id.reload_view);

        searchEdit = (EditText) findViewById(R.id.message_edit);
        searchText = (TextView) findViewById(R.id.search_text);

    }


    @Override
    public void initListener() {

        //注册 滚动监听
        recyclerView.addOnScrollListener(new RecyclerScrollListener(this));


        reloadView.setOnClickListener(this);
        backView.setOnClickListener(this);
        searchText.setOnClickListener(this);//搜索

        //搜索输入键盘的确定位
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Accepts either the IME send action or a hardware Enter key. keyEvent is null for
                // a pure IME action, hence the null check. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    handler.sendEmptyMessage(msgSearch);
                    return true;
                }
                return false;


            }
        });


    }



    //请求服务器数据
    private void loadLessons(final int mode, final boolean isFirstLoad) {
        // A call made while a request is in flight is dropped, not queued.
        if (!isLoading) {
            isLoading = true;

            HashMap<String, String> params = AppUtils.getCommonParams(activity);
            params.put("pagesize", String.valueOf(10));
            params.put("c","Lesson");
            params.put("a","QueryLessonCanOrder");
            params.put("lessonname", searchEdit.getText().toString());//课程名称
            params.put("count", "1");
            // Next page number from the current count, with the page size of 10 set above: 0 items
            // gives page 1, 20 gives page 3, and 25 gives 25/10+2 = 4.
            params.put("pageno", String.valueOf(lessons.size() % 10 == 0 ? lessons.size() / 10 + 1 : lessons.size() / 10 + 2));

            HttpClient.post()
                    .url("http://edu.store.example:8081/indexapp.php")
                    .params(params)
                    .build()
                    .enqueue(new HttpCallback() {
                        @Override
                        public void onBefore(Request request) {
                            // A first load covers the screen with the loading view and hides the
                            // reload view; a load-more only swaps the footer text for its spinner.
                            if (isFirstLoad) {
                                loadView.setVisibility(View.VISIBLE);
                                reloadView.setVisibility(View.GONE);
                                if (!loadingAnim.isRunning()) {
                                    loadingAnim.start();
                                }
                            } else {
                                loadMoreText.setVisibility(View.GONE);
                                loadingView.setVisibility(View.VISIBLE);
                                if (!loadMoreAnim.isRunning()) {
                                    loadMoreAnim.start();
                                }
                            }
                        }

                        @Override
                        public void onAfter() {
                            // Releases the isLoading guard and resets both the full-screen and the
                            // footer loading states, whichever one was shown.
                            isLoading = false;
                            loadView.setVisibility(View.GONE);
                            loadMoreText.setVisibility(View.VISIBLE);
                            loadingView.setVisibility(View.GONE);
                            if (loadingAnim.isRunning()) {
                                loadingAnim.stop();
                            }
                            if (loadMoreAnim.isRunning()) {
                                loadMoreAnim.stop();
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            // Before any successful load the reload view appears so the user can
                            // retry; after one, the existing list stays and only the toast is
                            // shown.
                            if (!isLoaded) {
                                reloadView.setVisibility(View.VISIBLE);
                            }
                            AppUtils.showToast(activity, e.toString());
                        }

                        @Override
                        public void onResponse(String content) {
                            try {
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                JSONObject jsonObject = new JSONObject(content);
                                if (jsonObject.getBoolean("success") && jsonObject.getInt("code")==200) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                                    String imgPrefix = jsonObject.getString("imgprefix");
                                    // Appends the parsed items to lessons; the returned count also
                                    // sets the footer state in showLessons.
                                    addedCount = JsonParser.getInstance().parseLessons(activity, jsonArray, lessons, imgPrefix, 0);
                                    if (isFirstLoad) {
                                        // A negative count on the first load shows the reload view
                                        // and returns before showLessons, which leaves isLoaded
                                        // false.
                                        if (addedCount < 0) {
                                            reloadView.setVisibility(View.VISIBLE);
                                            return;
                                        }
                                        isLoaded = true;
                                    }
                                    showLessons(mode);
                                } else {
                                    if (isFirstLoad) {
                                        reloadView.setVisibility(View.VISIBLE);
                                    }
                                    // Failure paths force addedCount to -1 and still call
                                    // showLessons, so the footer is updated through
                                    // updateListFooter although no items were added.
                                    addedCount = -1;
                                    showLessons(mode);
                                    AppUtils.showToast(activity, jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                if (isFirstLoad) {
                                    reloadView.setVisibility(View.VISIBLE);
                                }
                                addedCount = -1;
                                showLessons(mode);
                                AppUtils.showToast(UserSearchActivity.this, e.toString());
                            }
                        }
                    });
        }
    }


    /**
     * Refreshes in place when the mode matches and an adapter exists; otherwise it rebuilds the
     * adapter, the layout manager, the header and the footer. On the first call lessonAdapter is
     * null, so it always builds. The hint is posted through handler instead of being set directly,
     * so it is applied after the current work.
     */
    private void showLessons(int type) {
        AppUtils.updateListFooter(loadMoreView, addedCount, pixelMargin);
        if (type == currentType && lessonAdapter != null) {
            lessonAdapter.notifyDataSetChanged();

            currentType = type;
            handler.sendEmptyMessage(msgUpdateHint);

            return;
        }

        //设置viewadapter
        lessonAdapter = new HeaderFooterAdapter(new LessonAdapter(this, lessons));
        recyclerView.setAdapter(lessonAdapter);

        //设置 布局模式
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        //头  脚 view
        RecyclerViewHelper.addHeaderView(recyclerView, headerView);
        RecyclerViewHelper.addFooterView(recyclerView, loadMoreView);
        currentType = type;

        handler.sendEmptyMessage(msgUpdateHint);


    }

    @Override
    public void onLoadMore() {//上拉
        // Paging depends on the footer's visibility, which is whatever updateListFooter last gave
        // it. Load-more always uses currentType and isFirstLoad false.
        if (loadMoreView.getVisibility() == View.VISIBLE) {
            loadLessons(currentType, false);
        }
    }
    @Override
    public void onScrollPositionChanged(RecyclerView recyclerView, int scrollPosition) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        int[] firstPosArr = null;
        // Only the staggered grid layout manager records a position, so with the
        // LinearLayoutManager from showLessons scrollPosition keeps its last value. The smaller of
        // the first two spans' first-visible positions is taken.
        if (layoutManager instanceof ExStaggeredGridLayoutManager) {
            ExStaggeredGridLayoutManager realLayoutManager = (ExStaggeredGridLayoutManager) layoutManager;
            firstPosArr = realLayoutManager.findFirstVisibleItemPositions(firstPosArr);
            this.scrollPosition = Math.min(firstPosArr[0], firstPosArr[1]);
        }
    }



    @Override
    public void onClick(View v) {

        // Debounces repeated taps before any action is dispatched.
        if (AppUtils.isDoubleClick()){
            return;
        }


        switch (v.getId()) {

            case R.id.back_view://返回
                onBackPressed();
                break;

            case R.id.search_text:
                handler.sendEmptyMessage(msgSearch);
                break;

            case R.id.reload_view: //重新加载数据

                // Reload keeps the current list and pendingMode, so the page number continues from
                // the lessons already loaded.
                handler.sendEmptyMessage(-999);
                break;


            case R.id.school_view:
                handler.sendEmptyMessage(modeSort);
                break;
        }



    }



    //返回键 执行该方法
    @Override
    public void onBackPressed() {
        AppUtils.finishWithAnimation(this);

    }
}
