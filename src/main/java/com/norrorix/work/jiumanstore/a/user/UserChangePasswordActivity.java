/*
 * Lets the logged-in user set a new password after proving they own their phone with an SMS code.
 * initView loads the user row from UserDao, and initData shows its mPhone, so the number shown
 * comes from the database only if initView ran first. Clicks go through a Handler that either
 * requests a code and starts a countdown, or validates the form and starts an SMS login. On login
 * success, onLoginSucceeded starts UpdateUserTask with the new password, and that task's success
 * callback, onLoginSuccess, saves the user and finishes. A single WaitDialog created at submit
 * time is shared by both tasks.
 */
package com.norrorix.work.jiumanstore.a.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.database.UserDao;
import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.thread.account.SmsCodeTask;
import com.norrorix.work.jiumanstore.thread.account.UpdateUserTask;
import com.norrorix.work.jiumanstore.thread.login.SmsLoginThread;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.LoginCallback;
import com.norrorix.work.jiumanstore.utils.listener.LoginSuccessListener;
import com.norrorix.work.jiumanstore.utils.listener.MessageListener;
import com.norrorix.work.jiumanstore.utils.timer.SmsCountDownTimer;

public class UserChangePasswordActivity extends BaseActivity implements
		View.OnClickListener, LoginCallback, MessageListener, LoginSuccessListener {

	/**
	 * Set in initView and cleared in onDestroy; the handler and every helper call use it as the
	 * Context, so it is null once the activity is destroyed.
	 */
	public static UserChangePasswordActivity instance;

	/** 标题title */
	private RelativeLayout backView, operateView;
	private TextView titleText, operateText;
	/** 获取验证码 */
	private TextView getsmsText;
	private LinearLayout getsmsView;
	/** 密码输入框 */
	private EditText confirmEdit, passwordEdit, smsEdit;

	/**
	 * 手机号
	 */
	private TextView phoneText;
	/**
	 * Starts empty, is replaced by the database row in initView, and is replaced again by the
	 * server's user in onLoginSucceeded.
	 */
	private UserInfo userInfo = new UserInfo();
	
	/**
	 * A new timer is created on each code request; onDestroy cancels the current one so it stops
	 * touching views after the screen is gone.
	 */
	private SmsCountDownTimer countDownTimer;
	private WaitDialog loadingDialog;
	
	private String smsCode="";

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity,
				UserChangePasswordActivity.class));
		AppUtils.animateLeftIn(activity);
	}

	private final int msgGetSms = 0x00, msgSubmit = 0x01, msgCountdown = 0x02;

	/**
	 * Click work runs as a message on the main looper; send and submit hide the keyboard first so
	 * the toasts and countdown are not covered.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case msgGetSms:
				AppUtils.hideKeyboard(instance);
				sendSmsCode();
				break;
			case msgSubmit:
				AppUtils.hideKeyboard(instance);
				submitPassword();
				break;
			case msgCountdown:
				startCountDown();
				break;
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.activity_change_password;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		if (countDownTimer != null)
			countDownTimer.cancel();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.hideKeyboard(instance);
	}

	@Override
	public void initView() {
		instance = this;
		userInfo = UserDao.getInstance(instance).getUser(AppUtils.getLoginUid(instance));
	}

	@Override
	public void initData() {
		backView = (RelativeLayout) findViewById(R.id.back_view);
		titleText = (TextView) findViewById(R.id.title_text);
		operateView = (RelativeLayout) findViewById(R.id.operate_view);
		operateText = (TextView) findViewById(R.id.operate_text);
		operateView.setVisibility(View.VISIBLE);
		operateText.setTextColor(getResources().getColor(R.color.color_tv_blue));

		getsmsText = (TextView) findViewById(R.id.getsms_text);

		passwordEdit = (EditText) findViewById(R.id.password_edit);
		confirmEdit = (EditText) findViewById(R.id.confirm_edit);
		smsEdit = (EditText) findViewById(R.id.sms_edit);

		getsmsView = (LinearLayout) findViewById(R.id.getsms_view);

		phoneText = (TextView) findViewById(R.id.phone_text);
		phoneText.setText(userInfo.mPhone);

		titleText.setText(R.string.jm_update_password_str);
		operateText.setText(R.string.jm_complete_str);
	}

	@Override
	public void initListener() {
		backView.setOnClickListener(this);
		operateView.setOnClickListener(this);
		getsmsView.setOnClickListener(this);
	}

	private void sendSmsCode() {
		// The countdown message is posted straight after sendSms returns, so the button locks
		// whatever the request's outcome.
		new SmsCodeTask(instance, this, userInfo.mPhone, 11111).sendSms();
		handler.sendEmptyMessage(msgCountdown);
	}

	/**
	 * Checks run in a fixed order: code, non-blank password, isValidName on the password,
	 * non-blank confirmation, then a match. The first failure shows its toast and returns before
	 * any network call; e.g. a code with "abc" and "abd" passes every check but the last and shows
	 * the mismatch toast.
	 */
	private void submitPassword() {
		smsCode = smsEdit.getText().toString();
		if (AppUtils.isBlank(smsCode)) {
			AppUtils.showToastRes(instance,
					R.string.jm_please_enter_identifying_code);
			return;
		}
		if (AppUtils.isBlank(passwordEdit.getText().toString())) {
			AppUtils.showToastRes(instance, 
					R.string.jm_please_enter_new_password_code);
			return;
		}
		if (!AppUtils.isValidName(passwordEdit.getText().toString())) {
			AppUtils.showToastRes(instance,
					R.string.jm_wrong_password_code);
			return;
		}
		if (AppUtils.isBlank(confirmEdit.getText().toString())) {
			AppUtils.showToastRes(instance,
					R.string.jm_please_confirm_new_password_code);
			return;
		}
		if (!confirmEdit.getText().toString()
				.equals(passwordEdit.getText().toString())) {
			AppUtils.showToastRes(instance,
					R.string.jm_diffrence_password_code);
			return;
		}
		
		// This dialog is handed to SmsLoginThread here, then reused by UpdateUserTask in
		// onLoginSucceeded and passed to dispatchCallback in onLoginSuccess.
		loadingDialog = new WaitDialog(instance);
		new SmsLoginThread(instance, this, userInfo.mPhone, smsCode, userInfo, loadingDialog).loginByMobile();
	}

	private void startCountDown() {
		// 60000 ms total with a 1000 ms tick gives 60 one-second updates on the code text and
		// view.
		countDownTimer = new SmsCountDownTimer(60000, 1000, getsmsText,
				getsmsView, instance);
		countDownTimer.start();
	}

	@Override
	public void onClick(View v) {
		// Drops rapid repeat taps so one tap cannot send two codes or two submits.
		if (AppUtils.isDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.operate_view:
			handler.sendEmptyMessage(msgSubmit);
			break;
		case R.id.getsms_view:
			handler.sendEmptyMessage(msgGetSms);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		AppUtils.finishWithAnimation(this);
	}

//回调
	@Override
	public void onSmsSent(int position) {

	}

	@Override
	public void onLoginSucceeded(UserInfo user) {
		// The new password is read from passwordEdit now, not when it was validated, so edits made
		// while the login is running change what gets sent.
		userInfo = user;
		new UpdateUserTask(instance, this, userInfo, passwordEdit.getText().toString(), user.mUserId, loadingDialog).updateUser();
	}

	@Override
	public void onLoginFailed(String message) {
		AppUtils.showToast(instance, message);
	}

	@Override
	public void onLoginSuccess(UserInfo user) {
		// Final step of the chain: the updated user is stored locally, the shared dialog goes to
		// dispatchCallback, and the screen closes.
		AppUtils.saveUserInfo(instance, user);
		AppUtils.dispatchCallback(loadingDialog);
		AppUtils.finishWithAnimation(instance);
	}
}
