/*
 * Shows one lesson's details: the cover, teacher, classes, introductions and a grid of other
 * lessons, and lets the user share the lesson or open its demo link. Data arrives through a chain
 * keyed by action id. ClassOrderThread fills classes and reports id 1. onAction then starts
 * TeacherLoadThread, which reports 2. Next LessonOrderThread fills lessons and schoolInfo and
 * reports 3, and only then does fillData bind everything. The lists and info objects are filled in
 * place and shared with the adapters, so each adapter is built once and later refills only notify
 * it. Sharing first fetches a link through ShareUrlTask, whose answer arrives in onShareUrl;
 * results come back through ShareResultListener or the Tencent IUiListener callbacks.
 */
package com.norrorix.work.jiumanstore.a.lesson;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.adapter.detail.IntroduceAdapter;
import com.norrorix.work.jiumanstore.adapter.detail.LessonAdapter;
import com.norrorix.work.jiumanstore.adapter.signup.ClassSignupAdapter;
import com.norrorix.work.jiumanstore.adapter.introduce.TeacherIntroAdapter;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.ClassInfo;
import com.norrorix.work.jiumanstore.bean.LessonInfo;
import com.norrorix.work.jiumanstore.bean.SchoolInfo;
import com.norrorix.work.jiumanstore.thread.order.ClassOrderThread;
import com.norrorix.work.jiumanstore.thread.order.LessonOrderThread;
import com.norrorix.work.jiumanstore.thread.order.TeacherLoadThread;
import com.norrorix.work.jiumanstore.thread.share.ShareUrlTask;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.ActionCallback;
import com.norrorix.work.jiumanstore.utils.listener.ShareResultListener;
import com.norrorix.work.jiumanstore.utils.listener.ActionListener;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;
import com.norrorix.work.jiumanstore.utils.manager.FullyGridLayoutManager;
import com.norrorix.work.jiumanstore.utils.manager.FullyLinearLayoutManager;
import com.norrorix.work.jiumanstore.view.popup.ShareDialog;
import com.norrorix.work.jiumanstore.view.imageview.CircleImageView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class LessonDetailsActivity extends BaseActivity implements View.OnClickListener, ActionCallback, ShareResultListener, ActionListener, IUiListener {
    /**
     * Computed once, when the class is loaded, from the class name plus the time in milliseconds.
     */
    public static final String instanceTag = LessonDetailsActivity.class.getSimpleName() + System.currentTimeMillis();
    private FullyLinearLayoutManager classLayoutManager, teacherLayoutManager, lessonLayoutManager;
    private GridLayoutManager hotLayoutManager;
    private ClassSignupAdapter classAdapter;
    /**
     * Both lists are created once and never replaced, because the load threads and the adapters
     * hold these same list objects.
     */
    private ArrayList<LessonInfo> lessons = new ArrayList<>();
    private ArrayList<ClassInfo> classes = new ArrayList<>();
    private TeacherIntroAdapter teacherIntroAdapter;
    private IntroduceAdapter lessonIntroAdapter;
    private LessonAdapter hotAdapter;
    private RecyclerView classRecycler, teacherRecycler, lessonRecycler, hotRecycler;
    private LessonInfo lessonInfo = new LessonInfo();
    private SchoolInfo schoolInfo = new SchoolInfo();
    private CircleImageView userImg;
    private TextView teacherNameText, lessonNameText, classCountText, commingCountText;
    private LinearLayout teacherView, shareView, demoView;
    private ShareDialog shareDialog;
    private int currentIndex, roomId, lessonId;
    private View classesView, teacherIntroView, lessonIntroView, hotView;
    private Activity activity;
    /**
     * Set to true only at the end of fillData, so a saved true means the page was fully bound at
     * least once.
     */
    private boolean isLoaded = false;//状态恢复时据此决定是否重新填充数据
    private ImageView coverImg;
    private RelativeLayout rootView, backView, itemView;
    private LinearLayout.LayoutParams coverLayoutParams;

    public static void start(Context context, LessonInfo lessonInfo) {
        Intent intent = new Intent(context, LessonDetailsActivity.class);
        intent.putExtra("mLessonInfo", lessonInfo);
        context.startActivity(intent);
        AppUtils.animateLeftIn(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_details;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh start runs the load chain. On recreation, the saved flags decide in
        // onRestoreInstanceState whether the chain runs again.
        if (savedInstanceState == null) {
            loadClasses();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mIsLoaded", isLoaded);
        // The key spellings here must match the ones read back in onRestoreInstanceState,
        // including "mCurrentIdex".
        outState.putInt("mCurrentIdex", currentIndex);
        outState.putInt("mRoomId", roomId);
        outState.putInt("mLessonId", lessonId);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only the flags and ids are in the bundle. The classes and lessons lists and the loaded
        // teacher are not saved, so after recreation the load chain fills them again.
        isLoaded = savedInstanceState.getBoolean("mIsLoaded", false);
        roomId = savedInstanceState.getInt("mRoomId", 0);
        lessonId = savedInstanceState.getInt("mLessonId", 0);
        if (isLoaded) {
            // currentIndex is read back only in this branch; when the page had not finished
            // loading it keeps its default.
            currentIndex = savedInstanceState.getInt("mCurrentIdex", 0);
            loadClasses();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The Glide cache is cleared before activity is set to null, because Glide.get needs a
        // non-null context.
        Glide.get(activity).clearMemory();
        activity = null;
        AppUtils.hideKeyboardForce(LessonDetailsActivity.this);
    }

    @Override
    public void initView() {
        // activity must be set before anything else runs, since the parser call below, the layout
        // sizing and the load threads all receive it.
        activity = this;
        // This replaces the default LessonInfo created at field setup with the one passed to
        // start.
        lessonInfo = (LessonInfo) getIntent().getSerializableExtra("mLessonInfo");
        // The raw mIntroduce text, the target list mIntroduceInfos and the image prefix are passed
        // to the parser; fillLessonIntro later reads mIntroduceInfos to decide whether that
        // section is shown.
        JsonParser.getInstance().parseIntroduces(activity, lessonInfo
                .mIntroduce, lessonInfo.mIntroduceInfos, lessonInfo.mFaceImgPre);
    }

    @Override
    public void initData() {
        rootView = (RelativeLayout) findViewById(R.id.view);
        backView = (RelativeLayout) findViewById(R.id.back_view);
        shareView = (LinearLayout) findViewById(R.id.share_view);
        shareView.setVisibility(View.VISIBLE);
        classesView = findViewById(R.id.classes_view);
        teacherIntroView = findViewById(R.id.teacherintro_view);
        lessonIntroView = findViewById(R.id.lessonintro_view);
        hotView = findViewById(R.id.hot_view);
        classRecycler = (RecyclerView) findViewById(R.id.recycler_view);
        teacherRecycler = (RecyclerView) findViewById(R.id.recycler_teacher);
        lessonRecycler = (RecyclerView) findViewById(R.id.recycler_lesson);
        hotRecycler = (RecyclerView) findViewById(R.id.recycler_hot);
        teacherView = (LinearLayout) findViewById(R.id.teacher_view);
        teacherNameText = (TextView) findViewById(R.id.name_text);
        userImg = (CircleImageView) findViewById(R.id.user_img);
        demoView = (LinearLayout) findViewById(R.id.demo_view);
        coverImg = (ImageView) findViewById(R.id.cover_img);
        itemView = (RelativeLayout) findViewById(R.id.item_view);
        commingCountText = (TextView) findViewById(R.id.commingcount_text);
        int width = AppUtils.getScreenWidth(activity);
        // The cover area is two thirds as tall as the screen is wide, computed as an integer
        // multiply then divide; for example, a width of 1000 gives 2000 / 3 = 666.
        int height = 2 * width / 3;
        coverLayoutParams = new LinearLayout.LayoutParams(width, height);
        itemView.setLayoutParams(coverLayoutParams);
        lessonNameText = (TextView) findViewById(R.id.lessonname_text);
        classCountText = (TextView) findViewById(R.id.classcount_text);
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        teacherView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        demoView.setOnClickListener(this);
    }

    /** 班级信息加载 */
    private void loadClasses() {
        // Action id 1 starts the chain in onAction. The thread fills the shared classes list
        // in place.
        new ClassOrderThread(activity, LessonDetailsActivity.this, lessonInfo.mLessonId, lessonInfo.mSchoolId, 1).loadClasses(classes);
    }

    private void fillData() {
        // This runs only after the full chain, so lessonInfo.mTeacherInfo is expected to have been
        // filled by the teacher step.
        teacherNameText.setText(lessonInfo.mTeacherInfo.mTeacherName);
        lessonNameText.setText(lessonInfo.mLessonName);
        // The count shown is the size of classes at fill time.
        classCountText.setText("已开设" + classes.size() + "个班级");
        commingCountText.setText(lessonInfo.mViewCounts + "人参与");
        // The demo entry is only ever shown here, never hidden again, and it depends on a non-null
        // mPlayDemoUrl.
        if (!lessonInfo.mPlayDemoUrl.isEmpty()) {
            demoView.setVisibility(View.VISIBLE);
        }
        // thumbnail(0.1f) first shows a copy at one tenth of the size while the full cover loads.
        Glide.with(this).load(lessonInfo.mFaceImgPath).thumbnail(0.1f).placeholder(R.mipmap.ic_lesson_normal_background).into(coverImg);
        Glide.with(this).load(lessonInfo.mTeacherInfo.mFaceimg).into(userImg);
        fillTeacherIntro();
        fillClasses();
        fillHot();
        fillLessonIntro();
        // The flag is set last, so a state save taken in the middle of the chain still records
        // false.
        isLoaded = true;
    }

    /** 班级 */
    private void fillClasses() {
        //班级区域
        if (classes == null || classes.size() == 0) {
            classesView.setVisibility(View.GONE);
        } else {
            classesView.setVisibility(View.VISIBLE);
        }
        // The adapter holds the same classes list, so on a second fill, such as after a state
        // restore, notifying it is enough.
        if (classAdapter != null) {
            classAdapter.notifyDataSetChanged();
        } else {
            classAdapter = new ClassSignupAdapter(LessonDetailsActivity.this, classes, lessonInfo, schoolInfo);
            classRecycler.setAdapter(classAdapter);
            // Vertical scrolling is turned off for this list, so it does not scroll on its own
            // inside the page.
            classLayoutManager = new FullyLinearLayoutManager(this, FullyLinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            classRecycler.setLayoutManager(classLayoutManager);
        }
    }

    /** 讲师简介 */
    private void fillTeacherIntro() {
        //讲师简介
        if (lessonInfo.mTeacherInfo.mIntroduceInfos == null || lessonInfo.mTeacherInfo.mIntroduceInfos.size() == 0) {
            teacherIntroView.setVisibility(View.GONE);
        } else {
            teacherIntroView.setVisibility(View.VISIBLE);
        }
        if (teacherIntroAdapter != null) {
            teacherIntroAdapter.notifyDataSetChanged();
        } else {
            // The adapter is given the teacher's intro list object as it is now; later fills only
            // notify, so that list must stay the same object.
            teacherIntroAdapter = new TeacherIntroAdapter(activity, teacherRecycler, lessonInfo.mTeacherInfo.mIntroduceInfos);
            teacherRecycler.setAdapter(teacherIntroAdapter);
            teacherLayoutManager = new FullyLinearLayoutManager(this, FullyLinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            teacherRecycler.setLayoutManager(teacherLayoutManager);
        }
    }

    /** 课程简介 */
    private void fillLessonIntro() {
        if (lessonInfo.mIntroduceInfos == null || lessonInfo.mIntroduceInfos.size() == 0) {
            lessonIntroView.setVisibility(View.GONE);
        } else {
            lessonIntroView.setVisibility(View.VISIBLE);
        }
        if (lessonIntroAdapter != null) {
            lessonIntroAdapter.notifyDataSetChanged();
        } else {
            // The section is hidden when the parsed intro list is null or empty, though the
            // adapter is still attached.
            lessonIntroAdapter = new IntroduceAdapter(activity, null, lessonInfo.mIntroduceInfos, 0);
            lessonRecycler.setAdapter(lessonIntroAdapter);
            lessonLayoutManager = new FullyLinearLayoutManager(this, FullyLinearLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            lessonRecycler.setLayoutManager(lessonLayoutManager);
        }
    }

    /** 热门活动没有数据时不显示*/
    private void fillHot() {
        if (lessons == null || lessons.size() == 0) {
            hotView.setVisibility(View.GONE);
        } else {
            hotView.setVisibility(View.VISIBLE);
        }
        if (hotAdapter != null) {
            hotAdapter.notifyDataSetChanged();
        } else {
            hotAdapter = new LessonAdapter(activity, hotRecycler, lessons);
            hotRecycler.setAdapter(hotAdapter);
            // Other lessons are shown in a two-column grid.
            hotLayoutManager = new FullyGridLayoutManager(this, 2);
            hotRecycler.setLayoutManager(hotLayoutManager);
        }
    }

    @Override
    public void onClick(View v) {
        if (!AppUtils.isDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.share_view://分享
                    //先获取分享链接
                    new ShareUrlTask(activity, LessonDetailsActivity.this, String.valueOf(lessonInfo.mSchoolId), String.valueOf(lessonInfo.mLessonId)).requestShareUrl();
                    break;
                case R.id.demo_view:
                    openDemo(lessonInfo.mPlayDemoUrl);
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are passed on, so a cancelled share activity triggers none of
        // the share callbacks below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 10104:
                    // The Tencent SDK reads the returned intent and reports back through
                    // onComplete, onError or onCancel on this activity.
                    Tencent.handleResultData(data, LessonDetailsActivity.this);
                    break;
            }
        }
    }

    /** 打开试听链接 */
    private void openDemo(String demoUrl) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        // The demo address is opened as a generic VIEW intent, so whichever app handles that URI
        // shows it.
        intent.setData(Uri.parse(demoUrl));
        startActivity(intent);
    }

    /** 按步骤依次加载：班级 -> 讲师 -> 课程 -> 填充界面 */
    @Override
    public void onAction(int actionId, int action) {
        // Each step starts the next and passes the next id as its callback id; ids other than 1 to
        // 3 are ignored.
        switch (actionId) {
            case 1:
                // Step 1: classes are loaded, so the teacher for lessonInfo is requested next.
                new TeacherLoadThread(activity, LessonDetailsActivity.this, lessonInfo, 2).loadTeachers();
                break;
            case 2:
                //课程数据
                new LessonOrderThread(activity, LessonDetailsActivity.this, lessonInfo, 3).loadLessons(lessons, schoolInfo);
                break;
            case 3:
                // Step 3: all data is present, so the page is bound.
                fillData();
                break;
        }
    }

    @Override
    public void onShareUrl(String title, String summary, String targetUrl, String imageUrl) {
        // The callback's title and imageUrl are ignored. The lesson name and cover are shared
        // instead.
        shareDialog = new ShareDialog(activity, LessonDetailsActivity.this, this, lessonInfo.mLessonName, summary, targetUrl, lessonInfo.mFaceImgPath, true);
        // The dialog is anchored at the bottom of the root layout, the only anchor used for
        // sharing.
        shareDialog.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onShareResult(boolean result) {
        // Reports shares handled through the app's own ShareResultListener, one toast for success
        // or failure.
        AppUtils.showToast(activity, result ? "分享成功！" : "分享失败！");
    }

    @Override
    public void onCancel() {
        // Cancelling a Tencent share counts as a failure for the user.
        AppUtils.showToast(activity, "分享失败！");
    }

    @Override
    public void onComplete(Object response) {
        AppUtils.showToast(activity, "分享成功！");
    }

    @Override
    public void onError(UiError uiError) {
        AppUtils.showToast(activity, "分享失败！");
    }

    @Override
    public void onBackPressed() {
        // Going back, by key or the header button, finishes with the app's exit animation rather
        // than the default one.
        AppUtils.finishWithAnimation(this);
    }
}
