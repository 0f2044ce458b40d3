/*
 * Shows the details of finished course works, one work at a time, as a pager of units. The caller
 * passes the list to start(), which stores it in a static field. The first work is loaded through
 * CourseWorkDetailRequest, parsed with fastjson, and bound to the pager. The click and page
 * listeners, the pager adapter and the more-lessons dialog all post numbered messages to one
 * Handler. That handler switches works, moves between units, updates the unit title, opens a
 * lesson for review, or reloads. A loading view and a reload view switch according to whether the
 * request succeeded.
 */
package com.norrorix.work.jiumanstore.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.home.request.CourseWorkDetailRequest;
import com.norrorix.work.jiumanstore.lesson.home.bean.QueryUserCourseWorkDetailBean;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.fragment.bean.QueryUserCourseWorkBean;
import com.norrorix.work.jiumanstore.lesson.home.adapter.UnitPagerAdapter;
import com.norrorix.work.jiumanstore.lesson.home.dialog.MoreLessonDialog;
import com.norrorix.work.jiumanstore.thread.coursework.QueryUnitSectionTask;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.ChineseNumberUtils;
import com.norrorix.work.jiumanstore.utils.listener.WebUrlCallback;

import java.util.List;

public class UserFinishedLessonListActivity extends BaseActivity implements WebUrlCallback {
	private RelativeLayout titleBar, backView;
	private TextView titleText,moreLessonText;
	private RelativeLayout contentLayout; // 内容区布局
	private TextView levelText;
	private LinearLayout containerLayout;
	private RelativeLayout previousUnitLayout; // 上一个单元布局
	private TextView unitText;
	private RelativeLayout nextUnitLayout; // 下一个单元布局
	private ViewPager contentPager;

	private RelativeLayout loadView; // 加载提示框布局
	private AnimationDrawable loadAnimation; // 加载提示框动画
	private LinearLayout reloadView; // 重新加载提示框布局

	public Activity activity;
	private Context context;
	public final String tag = "trh" + this.getClass().getSimpleName();

	/**
	 * These static fields are shared by every instance of this screen. finishedWorks is filled by
	 * start() rather than carried in the Intent, so it holds whatever list the last caller passed.
	 */
	private static List<QueryUserCourseWorkBean.ListBean> finishedWorks; // 已完成作品集合
	private static int initialIndex = 0;
	private static int selectedIndex = -1;
	/**
	 * Holds the work whose detail is shown. initView sets it to the first element, and message 0
	 * replaces it. It is null only when the list is null or empty.
	 */
	private static QueryUserCourseWorkBean.ListBean currentWork; // 当前作品

	private QueryUserCourseWorkDetailBean courseDetail;

	private UnitPagerAdapter pagerAdapter;

	/**
	 * Holds the pager index, captured at the start of every handler message. bindCourseDetail
	 * restores it after a reload. For example, if the user is on unit index 2 when message 5
	 * arrives, the reloaded adapter opens on index 2 again.
	 */
	private int currentItem;

    /**
     * An Activity field created with the no-argument constructor uses the main looper, so every
     * message runs on the UI thread. The adapter and the dialog receive this handler as well, so
     * they can post messages too.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			currentItem = contentPager.getCurrentItem();
			switch (msg.what) {
			case 0: // 选择 msg.arg1 位置的作品并重新加载
				selectedIndex = msg.arg1;
				// arg1 must be a valid index into finishedWorks. The pager index captured above is
				// kept, so the new work opens on the same unit position.
				currentWork = finishedWorks.get(selectedIndex);
				loadCourseDetail();
				break;
			case 1: // 上一个单元
				// Clamped at 0. For example, "previous" on index 0 stays on 0.
				contentPager.setCurrentItem(contentPager.getCurrentItem() - 1 >= 0 ? contentPager.getCurrentItem() - 1 : contentPager.getCurrentItem());
				break;
			case 2: // 下一个单元
				// Clamped at size - 1, e.g. with 4 units, next on index 3 stays on 3. Before
				// courseDetail has loaded, the page stays as it is.
				contentPager.setCurrentItem(courseDetail != null && contentPager.getCurrentItem() + 1 < courseDetail.getList().size() ? contentPager.getCurrentItem() + 1 : contentPager.getCurrentItem());
				break;
			case 3: // 更新单元标题
				// Replaces the numbered placeholder that the previous and next clicks write with
				// the real unit name. It fails if courseDetail has not loaded yet.
				unitText.setText(courseDetail.getList().get(contentPager.getCurrentItem()).getUnit_name());
				break;
			case 4: // 复习 msg.arg1 位置的课节
				// Uses currentItem captured above, so arg1 indexes a lesson within the unit shown
				// when the message arrived.
				new QueryUnitSectionTask(context, UserFinishedLessonListActivity.this, Integer.valueOf(courseDetail.getList().get(currentItem).getList().get(msg.arg1).getId())).querySection();
				break;
			case 5: // 重新加载当前作品
				if (currentWork != null) {
					loadCourseDetail();
				}
				break;
			}
		}
	};

	private void findViews(){
		titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
		backView = (RelativeLayout) findViewById(R.id.rl_back);
		titleText = (TextView) findViewById(R.id.tv_title);
		moreLessonText = (TextView) findViewById(R.id.tv_more_lesson);
		contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		levelText = (TextView) findViewById(R.id.tv_level);
		containerLayout = (LinearLayout) findViewById(R.id.ll);
		previousUnitLayout = (RelativeLayout) findViewById(R.id.rl_previous_unit);
		unitText = (TextView) findViewById(R.id.tv_unit);
		nextUnitLayout = (RelativeLayout) findViewById(R.id.rl_next_unit);
		contentPager = (ViewPager) findViewById(R.id.vp_unit_content);
		loadView = (RelativeLayout) findViewById(R.id.load_view);
		// The drawable of load_img must be an AnimationDrawable, or this cast throws.
		loadAnimation = (AnimationDrawable) ((ImageView) findViewById(R.id.load_img)).getDrawable();
		reloadView = (LinearLayout) findViewById(R.id.reload_view);
	}

	/**
	 * Stores the list before the activity is created, so initView sees it.
	 */
	public static void start(Context context, List<QueryUserCourseWorkBean.ListBean> finishedLessonList) {
		Intent intent = new Intent(context, UserFinishedLessonListActivity.class);
		finishedWorks = finishedLessonList;
		context.startActivity(intent);
		AppUtils.animateLeftIn(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_lesson_list;
	}

	@Override
	protected void initView() {
		activity = this;
		// An empty or null list clears currentWork; initData then skips loading.
		if(finishedWorks!=null&&finishedWorks.size()!=0)
			currentWork = finishedWorks.get(0);
		else
			currentWork = null;
	}

	@Override
	protected void initData() {
		this.context = this;
		findViews();
		titleText.setText("已结束作业");
		if(finishedWorks!=null&&finishedWorks.size()!=0) {
			loadCourseDetail();
			reloadView.setVisibility(View.GONE);
		}else{
			reloadView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载课程详情
	 */
	private void loadCourseDetail() {
		// Shows the loader and hides the reload view before the request. The animation starts only
		// if it is not already running.
		loadView.setVisibility(View.VISIBLE);
		reloadView.setVisibility(View.GONE);
		if (!loadAnimation.isRunning())
			loadAnimation.start();
		new CourseWorkDetailRequest(activity, currentWork.getCoursework_id() + "", new CourseWorkDetailRequest.DetailCallback() {

			@Override
			public void onResult(String result, boolean isSuccess) {
				if (isSuccess) {
					// Each successful response replaces courseDetail and rebuilds the adapter from
					// scratch.
					courseDetail = JSON.parseObject(result, QueryUserCourseWorkDetailBean.class);
					bindCourseDetail();
					loadView.setVisibility(View.GONE);
					reloadView.setVisibility(View.GONE);
				} else {
					// On failure the previous detail stays bound, and the reload view offers
					// another attempt.
					loadView.setVisibility(View.GONE);
					reloadView.setVisibility(View.VISIBLE);
				}
			}
		}).execute();
	}

	/**
	 * 绑定课程详情
	 */
	private void bindCourseDetail() {
		levelText.setText(currentWork.getPressgrade_name());
		pagerAdapter = new UnitPagerAdapter(activity, courseDetail.getList(), handler);
		contentPager.setAdapter(pagerAdapter);
		// Restores the unit index from before the reload. On first load this is 0.
		contentPager.setCurrentItem(currentItem);
		unitText.setText(courseDetail.getList().get(contentPager.getCurrentItem()).getUnit_name());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the current work whenever the user returns from another screen, e.g. after the
		// web page opened by onPlayUrl.
		handler.sendEmptyMessage(5);
	}

	@Override
	protected void initListener() {
		contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int index, float percent, int pixel) {

			}

			@Override
			public void onPageSelected(int position) {
				handler.sendEmptyMessage(3);
			}
		});
		previousUnitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows the unit number of the current page as a placeholder. For example, index 1
				// gives the second unit. When the page actually changes, onPageSelected posts
				// message 3, which overwrites it with the unit name.
				unitText.setText("第" + ChineseNumberUtils.toChinese(contentPager.getCurrentItem() + 1) + "单元");
				handler.sendEmptyMessage(1);
			}
		});

		nextUnitLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unitText.setText("第" + ChineseNumberUtils.toChinese(contentPager.getCurrentItem() + 1) + "单元");
				handler.sendEmptyMessage(2);
			}
		});
		moreLessonText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog receives the handler and the full list, so it can pick a work by
				// posting message 0.
				new MoreLessonDialog(activity, handler, finishedWorks);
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
				// Uses the same guard as initData. Without any works, the reload view stays
				// visible.
				if(finishedWorks!=null&&finishedWorks.size()!=0) {
					loadCourseDetail();
					reloadView.setVisibility(View.GONE);
				}else{
					reloadView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onPlayUrl(String url) {
		// Opens the page for result. Returning here triggers onRestart, which reloads the current
		// work.
		WebUrlActivity.startForResult(this, R.string.jm_play_activity_str, url);
	}
}
