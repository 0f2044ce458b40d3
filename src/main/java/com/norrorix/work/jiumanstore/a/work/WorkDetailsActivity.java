/*
 * Shows one course work passed in through launch: a header with its name, grade, unit count and
 * cover, and a two-page ViewPager with a unit list and an intro. A tab underline, half the screen
 * wide per tab, follows finger drags in onPageScrolled, snaps back in onPageScrollStateChanged and
 * jumps in onPageSelected, all sharing currentPage, underlineStartX and underlineEndX.
 * onStudyProgress, called by the unit fragment, sets the control button text that
 * handleControlAction later reads to pick start, continue or review. Share, unlock and continue
 * requests run through task objects that report back through the listener methods here, and the QQ
 * share result arrives through the IUiListener callbacks.
 */
package com.norrorix.work.jiumanstore.a.work;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.adapter.fragment.FragmentListAdapter;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.WorkInfo;
import com.norrorix.work.jiumanstore.fragment.workdetails.WorkIntroFragment;
import com.norrorix.work.jiumanstore.fragment.workdetails.WorkUnitFragment;
import com.norrorix.work.jiumanstore.thread.coursework.AddCourseWorkTask;
import com.norrorix.work.jiumanstore.thread.coursework.unlock.QueryContinueTask;
import com.norrorix.work.jiumanstore.thread.coursework.share.QueryShareLinkTask;
import com.norrorix.work.jiumanstore.a.user.WebUrlActivity;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.AvatarCallback;
import com.norrorix.work.jiumanstore.utils.listener.ShareDialogListener;
import com.norrorix.work.jiumanstore.utils.listener.SectionContinueListener;
import com.norrorix.work.jiumanstore.utils.listener.ShareResultListener;
import com.norrorix.work.jiumanstore.utils.listener.UnitCallback;
import com.norrorix.work.jiumanstore.view.popup.ShareDialog;

import java.util.ArrayList;

/**
 * Implements several callback interfaces so that the fragment, the tasks and the share dialog can
 * all report back to this one activity.
 */
public class WorkDetailsActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, ShareDialogListener, AvatarCallback, ShareResultListener, UnitCallback, SectionContinueListener, com.tencent.tauth.IUiListener {

    public Activity activity;

    private RelativeLayout backView;
    private TextView titleText;

    private RelativeLayout allView;
    private TextView nameText;
    private TextView gradeText;
    private TextView unitText;
    private ImageView coverImage;
    private LinearLayout sharedView;
    private TextView catalogText;
    private TextView detailText;
    private View underlineView;
    private ViewPager viewPager;
    private TextView controlText;
    private TextView lockText;

    private ShareDialog shareDialog;
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private TranslateAnimation underlineAnimation;
    /**
     * Underline X offset in pixels, measured from the first tab, where the next drag animation
     * starts.
     */
    private int underlineStartX;
    /**
     * Underline X offset where the last animation left it; used as the start point when snapping
     * back or jumping to a page.
     */
    private int underlineEndX;
    /**
     * Replaced in initView by the intent extra, so this default only exists until then.
     */
    private WorkInfo workInfo = new WorkInfo();

    /**
     * Half the screen width, one slot per tab; all underline offsets are whole or partial
     * multiples of it.
     */
    private int tabWidth;
    /**
     * True while the pager settles after the finger lifts, which stops onPageScrolled from moving
     * the underline; false while the finger drags.
     */
    private boolean settling = false;
    /**
     * Last page reported by onPageSelected; setupViewPager restores it when the pager is rebuilt
     * on resume.
     */
    private int currentPage = 0;
    private final int catalogTabIndex = 0;
    private final int detailTabIndex = 1;
    /**
     * Tab index constants; fragment order in setupFragments must match catalogTabIndex and
     * detailTabIndex.
     */
    private final int extraTabIndex = 2;

    /**
     * Each message rebuilds the fragments and the pager adapter, so every resume shows fresh pages
     * on the page the user last had open.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setupFragments();
        }
    };

    /**
     * WorkInfo goes in as a Serializable extra under the key that initView reads back, so both
     * sides must use the same key.
     */
    public static void launch(Context context,
                              WorkInfo workInfo) {
        Intent intent = new Intent(context, WorkDetailsActivity.class);
        intent.putExtra("mWorkInfo", workInfo);
        context.startActivity(intent);
        AppUtils.animateLeftIn(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_work_datils;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.sendEmptyMessage(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {
        activity = this;
        workInfo = (WorkInfo) getIntent().getSerializableExtra("mWorkInfo");
        // Two tabs split the screen; a 1080 px wide screen gives a tabWidth of 540.
        tabWidth = AppUtils.getScreenWidth(this) / 2;
    }

    @Override
    public void initData() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        allView = (RelativeLayout) findViewById(R.id.all_view);
        titleText = (TextView) findViewById(R.id.title_text);
        nameText = (TextView) findViewById(R.id.name_text);
        gradeText = (TextView) findViewById(R.id.grade_text);
        unitText = (TextView) findViewById(R.id.unit_text);
        catalogText = (TextView) findViewById(R.id.catalog_text);
        detailText = (TextView) findViewById(R.id.detail_text);
        sharedView = (LinearLayout) findViewById(R.id.shared_view);
        controlText = (TextView) findViewById(R.id.control_text);
        lockText = (TextView) findViewById(R.id.lock_text);
        underlineView = findViewById(R.id.underline_view);
        coverImage = (ImageView) findViewById(R.id.cover_img);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        titleText.setText(R.string.jm_details_introduce_str);
        // Joins the subject name and level, so a subject "X" at level 3 reads "X_LV3".
        nameText.setText(workInfo.mSubject_Name + "_LV" + workInfo.level);
        gradeText.setText(workInfo.mPressGrade_Name);
        unitText.setText("共" + workInfo.mUnitCount + "个单元");
        Glide.with(this).load(workInfo.mFaceImg).into(coverImage);

        // Must run after initView, because it uses both activity and tabWidth.
        updateUnderlineWidth();
    }

    @Override
    public void initListener() {
        backView.setOnClickListener(this);
        controlText.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        sharedView.setOnClickListener(this);
        catalogText.setOnClickListener(this);
        detailText.setOnClickListener(this);
        lockText.setOnClickListener(this);
    }

    /**
     * 重新布局下划线
     */
    private void updateUnderlineWidth() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) underlineView.getLayoutParams();
        // With a tabWidth of 540 and a 30 dp width that comes to 90 px, the left margin is (540 -
        // 90) / 2 = 225, which centres the line under the first tab; translating by tabWidth then
        // centres it under the second.
        params.width = AppUtils.dpToPx(activity, 30.0F);
        params.leftMargin = (tabWidth - params.width) / 2;
        underlineView.setLayoutParams(params);
    }

    /**
     * 设置fragment
     */
    private void setupFragments() {
        fragments.clear();
        // The unit fragment gets this activity as its callback, which is how onStudyProgress and
        // onContinue are reached.
        fragments.add(WorkUnitFragment.newInstance(workInfo, this));
        fragments.add(WorkIntroFragment.newInstance(workInfo));
        setupViewPager();
    }

    /**
     * 设置ViewPager
     */
    private void setupViewPager() {
        // A new adapter over the rebuilt list is needed each time, since setupFragments replaces
        // the fragment objects.
        viewPager.setAdapter(new FragmentListAdapter(fragments, getSupportFragmentManager()));
        viewPager.setCurrentItem(currentPage);
    }

    @Override
    public void onClick(View v) {
        if (AppUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.shared_view:
                // Sharing only starts for a logged-in user; the link comes back through onShare.
                if (AppUtils.checkLoggedIn(activity)) {
                    new QueryShareLinkTask(activity, this, 2, String.valueOf(workInfo.mWorkId), 0).queryShareLink();
                }
                break;
            case R.id.control_text:
                handleControlAction();
                break;
            case R.id.lock_text:
                // Asks for the continue or unlock state, and the reply comes back through
                // onContinue.
                new QueryContinueTask(activity, this, 1, workInfo).queryContinue();
                break;
            case R.id.catalog_text:
                viewPager.setCurrentItem(catalogTabIndex);
                break;
            case R.id.detail_text:
                viewPager.setCurrentItem(detailTabIndex);
                break;
        }
    }

    /**
     * The action is chosen by comparing the button's displayed text against literal strings. The
     * strings set in onStudyProgress must resolve to exactly these texts, or a tap does nothing.
     */
    private void handleControlAction() {
        // Nothing happens unless checkLoggedIn returns true.
        if (AppUtils.checkLoggedIn(activity)) {
            switch (controlText.getText().toString()) {
                case "开始学习":
                    new AddCourseWorkTask(activity, this, 2, workInfo.mWorkId).addUserCourseWork();
                    break;
                case "继续学习":
                    new QueryContinueTask(activity, this, 0, workInfo).queryContinue();
                    break;
                case "复习":
                    WorkReViewActivity.start(activity, workInfo);
                    break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is SCROLL_STATE_DRAGGING, which lets onPageScrolled move the underline again;
        // state 2 is SCROLL_STATE_SETTLING.
        if (state == 1) {
            settling = false;
        } else if (state == 2) {
            settling = true;
            // Later drag frames start from the resting offset of the page that was current.
            underlineStartX = currentPage * tabWidth;
            // If the pager settles back onto the same page, onPageSelected will not fire, so the
            // underline is snapped from where the drag left it back under the current tab.
            if (viewPager.getCurrentItem() == currentPage) {
                underlineView.clearAnimation();
                underlineAnimation = new TranslateAnimation(underlineEndX, currentPage * tabWidth, 0, 0);
                underlineAnimation.setFillAfter(true);
                underlineAnimation.setDuration(1);
                underlineView.startAnimation(underlineAnimation);
                underlineEndX = currentPage * tabWidth;
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (!settling) {// 手指滑动时的位移动画
            if (currentPage == position) {
                // Dragging toward the next page: with tabWidth 540, currentPage 0 and offset 0.25,
                // the end point is 0 + 135 = 135.
                underlineEndX = tabWidth * currentPage + (int) (tabWidth * positionOffset);
            }
            if (currentPage == position + 1) {
                // Dragging toward the previous page, where position is that page and the offset
                // falls from 1: with currentPage 1 and offset 0.75, the end point is 540 - 135 =
                // 405.
                underlineEndX = tabWidth * currentPage - (int) (tabWidth * (1 - positionOffset));
            }
            underlineAnimation = new TranslateAnimation(underlineStartX, underlineEndX, 0, 0);
            underlineAnimation.setFillAfter(true);
            // A zero duration with fillAfter keeps the view parked at the end point, and moving
            // the start up to it makes the next frame carry on from there.
            underlineAnimation.setDuration(0);
            underlineView.startAnimation(underlineAnimation);
            underlineStartX = underlineEndX;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Both tabs go back to grey first, so only the selected one is blue afterwards.
        catalogText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_666));
        detailText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_666));
        if (position == catalogTabIndex) {
            catalogText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_blue));
        } else if (position == detailTabIndex) {
            detailText.setTextColor(ContextCompat.getColor(this, R.color.color_tv_blue));
        }
        // Jumps the underline from its last position straight under the chosen tab, then records
        // that tab as the start of any later drag.
        underlineAnimation = new TranslateAnimation(underlineEndX, tabWidth * position, 0, 0);
        underlineStartX = tabWidth * position;
        currentPage = position;
        underlineAnimation.setFillAfter(true);
        underlineAnimation.setDuration(0);
        underlineView.startAnimation(underlineAnimation);
    }

    @Override
    public void onStudyProgress(int finishCount,
                               int unlockCount,
                               boolean isContinue) {
        workInfo.mFinishCount = finishCount;
        workInfo.mUnlockCount = unlockCount;
        if (isContinue) {
            // With isContinue true, finishing 3 of 5 unlocked units gives "continue", and
            // finishing 5 of 5 gives "review".
            if (finishCount < unlockCount) {
                controlText.setText(R.string.jm_keep_study_str);
            } else {
                controlText.setText(R.string.jm_review_str);
            }
            // The unlock button only shows while some sections are still locked, for example 5
            // unlocked out of 8.
            lockText.setVisibility(unlockCount < workInfo.mSectionCount ? View.VISIBLE : View.INVISIBLE);
        } else {
            controlText.setText(R.string.jm_start_study_str);
            lockText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 单元点击事件
     */
    @Override
    public void onContinue(int type,
                             int sectionId,
                             String url,
                             WorkInfo workInfo) {
        switch (type) {
            case 0:
                WebUrlActivity.start(activity, R.string.jm_play_activity_str, url);
                break;
            case 1:
                // Passes the activity's own workInfo field, not the parameter of the same name.
                WorkUnlockActivity.start(activity, this.workInfo, sectionId);
                break;
        }
    }

    @Override
    public void onResult(int resultType,
                             String url) {
        // Only resultType 2 opens the returned URL; any other type is ignored.
        switch (resultType) {
            case 2:
                WebUrlActivity.start(activity, R.string.jm_play_activity_str, url);
                break;
        }
    }

    @Override
    public void onShareResult(boolean isSuccess) {
        // A successful share shows nothing here, while a failed one shows a failure toast.
        if (!isSuccess) {
            AppUtils.showToast(activity, "分享失败！");
        }
    }

    /**
     * IUiListener callback from the Tencent SDK; a cancelled share gets the same toast as a
     * failure.
     */
    @Override
    public void onCancel() {
        AppUtils.showToast(activity, "分享失败！");
    }

    @Override
    public void onComplete(Object response) {
        AppUtils.showToast(activity, "分享成功！");
    }

    @Override
    public void onError(com.tencent.tauth.UiError e) {
        AppUtils.showToast(activity, "分享失败！");
    }

    @Override
    public void onShare(String title,
                                String summary,
                                String targetUrl,
                                String imageUrl,
                                int shareId,
                                int position) {
        // The activity is passed twice, once as the dialog listener and once as the share result
        // listener, and the dialog is anchored to the bottom of the root layout.
        shareDialog = new ShareDialog(activity, this, this,
                title, summary, targetUrl, imageUrl, true);
        shareDialog.showAtLocation(allView, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onBackPressed() {
        AppUtils.finishWithAnimation(this);
    }

}
