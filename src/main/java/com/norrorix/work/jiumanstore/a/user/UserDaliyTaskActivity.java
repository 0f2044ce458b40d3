/*
 * Lists the user's daily tasks in a pull-to-refresh RecyclerView and lets the user complete the
 * share tasks. Each call to onResume posts to the Handler, which reloads the list, and each
 * pull-down does the same; both reloads clear taskList first. Tapping a share task saves its index
 * and asks QueryShareLinkTask for a link. onShare then either shares to QQ zone through
 * QqShareHelper, or loads the logo with Glide and shares it to WeChat moments. A reported success,
 * through onShareResult or the Tencent IUiListener onComplete, submits DailyTaskShareTask for the
 * saved task, and a successful onUnlocked reloads the list.
 */
package com.norrorix.work.jiumanstore.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Request;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.adapter.dailytask.DaliyTaskAdapter;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.DaliyTaskInfo;
import com.norrorix.work.jiumanstore.thread.coursework.share.QueryShareLinkTask;
import com.norrorix.work.jiumanstore.thread.share.DailyTaskShareTask;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;
import com.norrorix.work.jiumanstore.utils.json.JsonParser;
import com.norrorix.work.jiumanstore.utils.listener.ShareDialogListener;
import com.norrorix.work.jiumanstore.utils.listener.ShareListener;
import com.norrorix.work.jiumanstore.utils.listener.ShareResultListener;
import com.norrorix.work.jiumanstore.utils.share.QqShareHelper;
import com.norrorix.work.jiumanstore.utils.share.WeChatShareHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDaliyTaskActivity extends BaseActivity implements View.OnClickListener, ShareDialogListener, ShareListener, ShareResultListener,OnRefreshListener, IUiListener {

	/**
	 * Set in initView and nulled in onDestroy; the HTTP callbacks check that it is non-null and
	 * not finishing before they touch the UI.
	 */
	public Activity activity;

	private RelativeLayout backView;
	private TextView titleText;
	private RefreshLayout refreshLayout;
	private RecyclerView recyclerView;

	private DaliyTaskAdapter taskAdapter;
	/**
	 * taskIndex is saved when a share task is tapped and shareId when onShare runs; both are read
	 * later, when the share result comes back.
	 */
	private int shareId, taskIndex;
	/**
	 * Tags passed to QueryShareLinkTask and compared in onShare to pick the target: 0 is moments
	 * and 1 is QQ zone.
	 */
	private int momentsShareType = 0, qzoneShareType = 1;
	private ArrayList<DaliyTaskInfo> taskList = new ArrayList<>();

	public static void start(Context context) {
		context.startActivity(new Intent(context, UserDaliyTaskActivity.class));
		AppUtils.animateLeftIn(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_normal_recyclerview_with_header;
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
		// Reloads on every resume, including the first, so the task states are fresh after
		// returning from a share or from a lesson.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void initView() {
		activity = this;
	}

	@Override
	public void initData() {
		backView = (RelativeLayout) findViewById(R.id.back_view);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_mine_mission_str);
		refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		refreshLayout.setRefreshHeader(new ClassicsHeader(activity).setEnableLastTime(true));
		refreshLayout.setOnRefreshListener(this);
	}

	@Override
	public void initListener() {
		backView.setOnClickListener(this);
	}

	private void setupTaskList() {
		// The adapter is built once over taskList itself; later loads change that list in place,
		// so a notify is enough.
		if (taskAdapter != null) {
			taskAdapter.notifyDataSetChanged();
		} else {
			taskAdapter = new DaliyTaskAdapter(R.layout.item_user_daliy_task, taskList);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			recyclerView.setAdapter(taskAdapter);
			taskAdapter.setOnItemChildClickListener((adapter, view, position) -> {
				// Tasks with mStatus 1 ignore taps, and names that no case matches do nothing.
				if (AppUtils.isDoubleClick() || taskList.get(position).mStatus == 1) {
					return;
				}
				switch (taskList.get(position).mName) {
					case "学习一课":
						// Switches the main screen to fragment 1, then closes this one so that
						// fragment is shown.
						MainActivity.getInstance().showFragment(1);
						onBackPressed();
						break;
					case "分享到朋友圈":
						taskIndex = position;
						new QueryShareLinkTask(activity, this, 1, "", momentsShareType).queryShareLink();
						break;
					case "分享到QQ空间":
						taskIndex = position;
						new QueryShareLinkTask(activity, this, 1, "", qzoneShareType).queryShareLink();
						break;
				}
			});
		}
	}

	private void loadTasks(boolean isPullDown) {
		HashMap<String, String> params = AppUtils.getCommonParams(this);
		params.put("c", "CourseWork");
		params.put("a", "QueryUserTaskDaily");
		HttpClient.post().url("http://store.example:8081/indexapp.php")
				.params(params)
				.build()
				.execute(new HttpCallback() {
					@Override
					public void onResponse(String response) {
						if (activity != null && !activity.isFinishing()) {
							try {
								JSONObject obj = new JSONObject(response);
								if (obj.getBoolean("success") && obj.getInt("code") == 200) {
									// true clears the list before parsing; with false, rows would
									// be appended. Every caller shown passes true.
									if (isPullDown) {
										taskList.clear();
									}
									JSONArray array = obj.getJSONArray("list");
									// The parser adds the rows into taskList, the list the adapter
									// holds.
									JsonParser.getInstance().parseDaliyTasks(activity, array, taskList);
									setupTaskList();
								} else {
									AppUtils.showToast(activity, obj.optString("msg"));
								}
							} catch (JSONException e) {
								AppUtils.showToast(activity, e.toString());
							}
						}
					}

					@Override
					public void onAfter() {
						// The refresh header's state is reset after each request, with !isPullDown
						// passed along, so a pull-down call passes false.
						AppUtils.setRefreshState(refreshLayout, !isPullDown, true);
					}

					@Override
					public void onError(Call call, Exception e) {
						if (activity != null && !activity.isFinishing())
							AppUtils.showToast(activity, e.toString());
					}

					@Override
					public void onBefore(Request request) {

					}
				});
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
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Only an OK result with request code 10104 goes to the Tencent SDK, which reports
				// back through this class's onComplete, onError or onCancel.
				case 10104:
					Tencent.handleResultData(data, this);
					break;
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is ignored, so any message posted here triggers a full reload.
			loadTasks(true);
		}
	};

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		loadTasks(true);
	}

	@Override
	public void onShare(String title, String contentText, String link, String shareLogoUrl, int shareId, int shareType) {
		// Saved so the later DailyTaskShareTask reports which share link was used.
		this.shareId =shareId;
		if (shareType == qzoneShareType) {
			QqShareHelper.getInstance().shareToQzone(activity, title, contentText, link, shareLogoUrl, this);
		} else if (shareType == momentsShareType) {
			// The moments path waits for Glide to deliver the logo as a Bitmap, and the WeChat
			// share starts only inside onResourceReady.
			Glide.with(activity).load(shareLogoUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
					WeChatShareHelper.getInstance().shareToWeChat(activity, UserDaliyTaskActivity.this, resource, title, contentText, link, 1);
				}
			});
		}
	}

	@Override
	public void onShareResult(boolean isApproved) {
		if (isApproved) {
			// taskIndex still points at the tapped row, so the submission uses that task's mId.
			new DailyTaskShareTask(activity, this, String.valueOf(taskList.get(taskIndex).mId), String.valueOf(shareId)).submitDailyTask();
		}else {
			AppUtils.showToast(activity,"分享失败！");
		}
	}

	@Override
	public void onBackPressed() {
		AppUtils.finishWithAnimation(this);
	}

	@Override
	public void onCancel() {
		AppUtils.showToast(activity,"分享失败！");
	}

	@Override
	public void onComplete(Object response) {
		// A completed QQ zone share submits the task the same way an approved onShareResult does.
		new DailyTaskShareTask(activity, this, String.valueOf(taskList.get(taskIndex).mId), String.valueOf(shareId)).submitDailyTask();
	}

	@Override
	public void onError(com.tencent.tauth.UiError uiError) {
		AppUtils.showToast(activity,"分享失败！");
	}

	@Override
	public void onUnlocked(boolean isSucceeded) {
		// Only a successful submission reloads the list; an unsuccessful one shows nothing.
		if (isSucceeded) {
			AppUtils.showToast(activity,"分享成功！");
			loadTasks(true);
		}
	}
}
