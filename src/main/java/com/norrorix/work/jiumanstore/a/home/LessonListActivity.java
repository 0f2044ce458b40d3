/*
 * Shows the units and sections of one course work picked from a shared list, and lets the user
 * page through units, switch to another course, open a section or go to the unlock screen. The
 * static start() stores the list and a 1-based position before launching, and initView turns them
 * into currentWork. loadDetail fetches that work's detail; its callback parses the result into
 * detailBean, and updateUi rebuilds the pager. Pager, dialog, click and network callbacks post
 * numbered messages to one Handler. The Handler reloads through loadDetail and reads
 * currentUnitIndex, which it refreshes from the pager before each message.
 */
package com.norrorix.work.jiumanstore.a.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.lesson.home.adapter.UnitPagerAdapter;
import com.norrorix.work.jiumanstore.lesson.home.bean.QueryUserCourseWorkDetailBean;
import com.norrorix.work.jiumanstore.lesson.home.dialog.MoreLessonDialog;
import com.norrorix.work.jiumanstore.a.home.request.CourseWorkDetailRequest;
import com.norrorix.work.jiumanstore.a.home.request.CourseWorkRequest;
import com.norrorix.work.jiumanstore.a.home.request.SetFinishedRequest;
import com.norrorix.work.jiumanstore.a.user.WebUrlActivity;
import com.norrorix.work.jiumanstore.a.work.WorkUnlockActivity;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.thread.coursework.QueryUnitSectionTask;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.ChineseNumberUtils;
import com.norrorix.work.jiumanstore.utils.listener.WebUrlCallback;

import java.util.ArrayList;

public class LessonListActivity extends BaseActivity implements WebUrlCallback {

    public final String tag = "dev" + getClass().getSimpleName();
    public Activity activity;

    /**
     * Static, so start() can hand these to the next instance through the Intent launch; every
     * instance of this activity shares them.
     */
    private static ArrayList<WorkInfo> workInfos = new ArrayList<>();
    /**
     * 1-based index into workInfos: position n selects workInfos.get(n - 1).
     */
    private static int currentPosition = 1;
    private static WorkInfo currentWork;

    private RelativeLayout titleBar;
    private RelativeLayout backView;
    private TextView titleText;
    private TextView moreLessonText;
    private RelativeLayout contentView;
    private TextView levelText;
    private LinearLayout llContainer;
    private RelativeLayout previousUnitView;
    private TextView unitText;
    private RelativeLayout nextUnitView;
    private ViewPager viewPager;
    /**
     * Unit page to show after a reload. It starts at 0, is refreshed from the pager at the top of
     * every Handler message, and is reset to 0 only when a different course is picked.
     */
    private int currentUnitIndex;
    private AnimationDrawable loadAnim;
    private RelativeLayout loadView;
    private LinearLayout reloadView;
    private UnitPagerAdapter unitAdapter;
    private Activity hostActivity;
    private Context context;
    private QueryUserCourseWorkDetailBean detailBean;

    private void bindViews() {
        titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
        backView = (RelativeLayout) findViewById(R.id.rl_back);
        titleText = (TextView) findViewById(R.id.tv_title);
        moreLessonText = (TextView) findViewById(R.id.tv_more_lesson);

        contentView = (RelativeLayout) findViewById(R.id.rl_content);
        levelText = (TextView) findViewById(R.id.tv_level);
        llContainer = (LinearLayout) findViewById(R.id.ll);
        previousUnitView = (RelativeLayout) findViewById(R.id.rl_previous_unit);
        unitText = (TextView) findViewById(R.id.tv_unit);
        nextUnitView = (RelativeLayout) findViewById(R.id.rl_next_unit);
        viewPager = (ViewPager) findViewById(R.id.vp_unit_content);

        loadView = (RelativeLayout) findViewById(R.id.load_view);
        ImageView loadImg = (ImageView) findViewById(R.id.load_img);
        // The drawable on load_img must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        loadAnim = (AnimationDrawable) loadImg.getDrawable();
        reloadView = (LinearLayout) findViewById(R.id.reload_view);
    }

    /**
     * 开启学习界面
     */
    public static void start(Context context, ArrayList<WorkInfo> workInfos, int position) {
        Intent starter = new Intent(context, LessonListActivity.class);

        // Both statics must be set before startActivity, because initView reads them when the new
        // instance is created.
        currentPosition = position;
        LessonListActivity.workInfos = workInfos;

        context.startActivity(starter);
        AppUtils.animateLeftIn(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lesson_list;
    }

    @Override
    protected void initView() {
        activity = this;
        currentWork = workInfos.get(currentPosition - 1);
    }

    @Override
    protected void initData() {
        context = this;
        hostActivity = this;

        bindViews();
        loadDetail();
    }

    private void loadDetail() {
        // Shows the spinner and hides the retry view. Only one of them ends up visible once the
        // callback runs.
        loadView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);

        if (!loadAnim.isRunning()) {
            loadAnim.start();
        }

        // Requests the detail of currentWork as it stands now. After a course switch, the Handler
        // has already replaced currentWork before calling here.
        CourseWorkDetailRequest request = new CourseWorkDetailRequest(activity, "" + currentWork.mWorkId, new CourseWorkDetailRequest.DetailCallback() {
            @Override
            public void onResult(String result, boolean success) {
                if (success) {
                    // Parse before updateUi(), which reads detailBean.getList().
                    detailBean = JSON.parseObject(result, QueryUserCourseWorkDetailBean.class);

                    updateUi();
                    loadView.setVisibility(View.GONE);
                    reloadView.setVisibility(View.GONE);
                } else {
                    // On failure the spinner gives way to reloadView, whose click listener calls
                    // loadDetail again.
                    loadView.setVisibility(View.GONE);
                    reloadView.setVisibility(View.VISIBLE);
                }
            }
        });
        request.execute();
    }

    private void updateUi() {
        levelText.setText(currentWork.mPressGrade_Name);
        // The adapter gets the Handler so that taps inside a unit page can post messages back
        // here. Code 4 carries a section index in arg1.
        unitAdapter = new UnitPagerAdapter(activity, detailBean.getList(), handler);

        viewPager.setAdapter(unitAdapter);
        // Restores the unit the user was on before the reload, so marking a section finished does
        // not jump back to the first unit.
        viewPager.setCurrentItem(currentUnitIndex);

        // Reads the current item back from the pager rather than currentUnitIndex, since
        // setCurrentItem clamps out-of-range indexes; a work without units has no unit name.
        unitText.setText(detailBean.getList().isEmpty() ? "" : detailBean.getList().get(viewPager.getCurrentItem()).getUnit_name());
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Snapshots the pager's page before any case runs, so cases 4 to 6 index sections
            // within the unit actually on screen.
            currentUnitIndex = viewPager.getCurrentItem();
            switch (msg.what) {
                case 0: // 切换课程
                    // arg1 is treated as a 0-based course index. For example, arg1 = 2 gives
                    // currentPosition 3 and currentWork = workInfos.get(2). The unit index resets
                    // only when this differs from the course already shown.
                    if (currentPosition != msg.arg1+1) {
                        currentUnitIndex = 0;
                    }
                    currentPosition = msg.arg1 + 1;
                    currentWork = workInfos.get(currentPosition - 1);

                    // The detail is reloaded in the callback whatever the success flag, so a
                    // failed CourseWorkRequest still shows the new course's detail request.
                    new CourseWorkRequest(context, String.valueOf(currentWork.mWorkId), new CourseWorkRequest.CourseWorkCallback() {
                        @Override
                        public void onResult(String result, boolean success) {
                            loadDetail();
                        }
                    }).execute();
                    break;
                case 1:
                    // Moves back one page but never below 0. At page 0 the pager is set to 0
                    // again.
                    viewPager.setCurrentItem((viewPager.getCurrentItem()-1) >= 0 ? viewPager.getCurrentItem() -1 : viewPager.getCurrentItem());
                    break;
                case 2:
                    // Moves forward but never past the last unit. With 3 units, from page 2 the
                    // check 3 < 3 fails and the pager stays on page 2.
                    viewPager.setCurrentItem((viewPager.getCurrentItem()+1) < detailBean.getList().size() ? viewPager.getCurrentItem() +1 : viewPager.getCurrentItem());
                    break;
                case 3:
                    // Posted on every page change and replaces the provisional "第N单元" text set by
                    // the arrow listeners with the real unit name.
                    unitText.setText(detailBean.getList().get(viewPager.getCurrentItem()).getUnit_name());
                    break;
                case 4: // 开始学习
                    // arg1 here is the section index inside the unit at currentUnitIndex, not a
                    // course index. It is kept, as the message is recycled before the finish reply.
                    final int sectionIndex = msg.arg1;
                    QueryUserCourseWorkDetailBean.ListBeanX.ListBean bean = detailBean.getList().get(currentUnitIndex).getList().get(sectionIndex);
                    // Integer.valueOf throws NumberFormatException if the section id is not
                    // numeric.
                    int sectionId = Integer.valueOf(bean.getId());
                    // Branch order matters: a finished section opens directly even if it is still
                    // flagged as locked; only unfinished sections look at the lock flag.
                    if (bean.getIsfinished().equals("1")) { // 已经学习完毕
                        new QueryUnitSectionTask(context, LessonListActivity.this, sectionId).querySection();
                        Log.i(tag, "handleMessage: 已学习");
                    } else {
                        if (bean.getIslock().equals("0")) { // 未学习
                            Log.i(tag, "handleMessage: 未学习");
                            // Opens the section, and at the same time marks it finished on the
                            // server.
                            new QueryUnitSectionTask(context, LessonListActivity.this, sectionId).querySection();
                            // 调用异步接口
                            SetFinishedRequest request = new SetFinishedRequest(context, String.valueOf(sectionId), new SetFinishedRequest.SetFinishedCallback() {
                                @Override
                                public void onResult(String result, boolean success) {
                                    Log.i(tag, "onResponse: 设置为已学习成功" + result);
                                    // Updates the local copy whatever the success flag, then
                                    // message 5 reloads the detail from the server, so the
                                    // server's answer wins in the end.
                                    detailBean.getList().get(currentUnitIndex).getList().get(sectionIndex).setIsfinished("1");
                                    sendEmptyMessage(5);
                                }
                            });
                            request.execute();
                        } else { // 锁住跳转 解锁界面
                            // A locked, unfinished section goes to the unlock screen. Its result
                            // comes back through onActivityResult.
                            WorkUnlockActivity.startForResult(hostActivity, currentWork, sectionId);
                        }
                    }
                    break;
                case 5:
                    loadDetail();
                    break;
                case 6: // 解锁成功
                    // Unlocks section arg1 of the current unit locally. loadDetail then refetches,
                    // and updateUi rebuilds the pager from the server's reply.
                    detailBean.getList().get(currentUnitIndex).getList().get(msg.arg1).setIslock("0");
                    loadDetail();
                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(tag, "onResume: ");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        Log.i(tag, "onResume: 尝试不请求网络数据 更新 ");
        // Coming back to this screen (for example from a played section or the unlock screen)
        // reloads the detail, so finished and locked flags are current.
        handler.sendEmptyMessage(5);
    }

    @Override
    protected void initListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only the page change triggers the unit-name update; dragging and state changes
                // are ignored.
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        previousUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets a provisional title from the current 1-based page before moving. If the
                // page really changes, message 3 then overwrites it with the unit name.
                unitText.setText("第"+ ChineseNumberUtils.toChinese(viewPager.getCurrentItem()+1) +"单元");
                handler.sendEmptyMessage(1);
            }
        });

        nextUnitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitText.setText("第"+ ChineseNumberUtils.toChinese(viewPager.getCurrentItem()+1) +"单元");
                handler.sendEmptyMessage(2);
            }
        });

        moreLessonText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(tag, "onClick: 进入更多课程");
                // The dialog gets the shared list and the Handler. Picking a course posts message
                // 0 with the course index in arg1.
                new MoreLessonDialog(activity, workInfos, handler);
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.finishWithAnimation(activity);
            }
        });

        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDetail();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2 为解锁页面的请求码
        if (requestCode == 2) {
            switch (resultCode) {
                case 1:
                    loadDetail();
                    Log.i(tag, "onActivityResult: WORKUNLOCK_ACTIVITY页面分享成功返回");
                    break;
                case 0:
                    Log.i(tag, "onActivityResult: WORKUNLOCK_ACTIVITY页面分享失败返回");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPlayUrl(String url) {
        Log.i(tag, "oneStringFilter: "+ url);
        WebUrlActivity.start(this, R.string.jm_play_activity_str,url);
    }
}
