/*
 * About screen that shows the installed app version and offers the about page and an update check.
 * Every onResume posts a message, and the handler, whatever the message code, reads the version
 * name from PackageManager and writes it to versionText. After a double-click guard, taps close
 * the screen, open the about URL in WebUrlActivity, or start ApkUpdateTask with this activity as
 * its UpdateListener. A reported update is shown through UpdatePrompt.
 */
package com.norrorix.work.jiumanstore.a.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.dialog2.UpdatePrompt;
import com.norrorix.work.jiumanstore.thread.account.ApkUpdateTask;
import com.norrorix.work.jiumanstore.thread.account.ApkUpdateTask.UpdateListener;
import com.norrorix.work.jiumanstore.utils.AppUtils;

public class UserAboutUsActivity extends BaseActivity implements OnClickListener,UpdateListener {

	private RelativeLayout backView,mainLayout;
	private TextView titleText,versionText;
	private LinearLayout usView,helpsView;

	/**
	 * Set in initView and cleared in onDestroy; nothing else in this class reads it.
	 */
	public Activity activity;
	
	public static void start(Context context){
		context.startActivity(new Intent(context, UserAboutUsActivity.class));
		AppUtils.animateLeftIn(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_about_us;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activity=null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The version is refreshed on every resume, not only on creation; the handler ignores the
		// what value 0.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void initView() {
		activity=UserAboutUsActivity.this;
	}

	@Override
	public void initData() {
		backView=(RelativeLayout) findViewById(R.id.back_view);
		titleText=(TextView) findViewById(R.id.title_text);
		versionText=(TextView) findViewById(R.id.version_text);
		titleText.setText(R.string.jm_about_us_str);
		mainLayout=(RelativeLayout) findViewById(R.id.main_rela);
		helpsView=(LinearLayout) findViewById(R.id.helps_view);
		usView=(LinearLayout) findViewById(R.id.us_view);
	}

	@Override
	public void initListener() {
		backView.setOnClickListener(this);
		usView.setOnClickListener(this);
		helpsView.setOnClickListener(this);
		versionText.setOnClickListener(this);
	}

	/**
	 * Looks up this package's own PackageInfo with no flags and puts "V " before versionName, so a
	 * versionName of 2.1 is shown as "V 2.1".
	 */
	private void showVersion() {
		PackageManager packageManager = getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionText.setText("V"+" "+packageInfo.versionName);
	}
	
	@Override
	public void onClick(View v) {
		if (!AppUtils.isDoubleClick()) {
			switch (v.getId()) {
				case R.id.back_view:
					onBackPressed();
					break;
				// The help row and the about row open the same page under the same title.
				case R.id.helps_view:
					WebUrlActivity.start(this, R.string.jm_about_us_str, "http://www.comicstore.example:8080/app/about.html");
					break;
				case R.id.us_view:
					WebUrlActivity.start(this, R.string.jm_about_us_str, "http://www.comicstore.example:8080/app/about.html");
					break;

				case R.id.version_text:
					// Tapping the version label runs an update check on demand, with this activity
					// receiving the result.
					new ApkUpdateTask(UserAboutUsActivity.this,this, 2).checkUpdate();
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		AppUtils.finishWithAnimation(this);
	}
	
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			showVersion();
		}
	};

	@Override
	public void onUpdateAvailable(String apkUrl, String updateText, long apkSize, String versionName) {
		UpdatePrompt updatePrompt=new UpdatePrompt();
		updatePrompt.showUpdateDialog(UserAboutUsActivity.this, apkUrl, updateText, apkSize, versionName);
	}
}
