/*
 * Phone-number login screen that switches between an SMS verification-code mode and a password
 * mode, using the visibility of hintText as the only record of which mode is active. Taps pass a
 * double-click guard and are posted as messages to a Handler, which hides the keyboard where
 * needed and then requests a code, logs in, or toggles the mode. A code request checks the number,
 * sends the SMS and starts a 60-second countdown on the get-code button. Login runs SmsLoginThread
 * or PasswordLoginThread with this activity as LoginCallback. The callbacks then either show an
 * error or finish the login, by saving the user or by opening UserPerfectActivity.
 */
package com.norrorix.work.jiumanstore.a.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.thread.account.SmsCodeTask;
import com.norrorix.work.jiumanstore.thread.login.PasswordLoginThread;
import com.norrorix.work.jiumanstore.thread.login.SmsLoginThread;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.LoginCallback;
import com.norrorix.work.jiumanstore.utils.listener.MessageListener;
import com.norrorix.work.jiumanstore.utils.timer.SmsCountDownTimer;

public class LoginsActivity extends BaseActivity implements OnClickListener,
		LoginCallback, MessageListener {

	/**
	 * Static handle to the live screen, set in initView and cleared in onDestroy; most calls here
	 * pass it as the Context, so they need it to be assigned.
	 */
	public static LoginsActivity instance;
	public static LoginsActivity getInstance() {
		return instance;
	}

	public LoginsActivity() {
	}
	
	/**
	 * Launches the screen from any Context and plays the left-in transition right after
	 * startActivity.
	 */
	public static void start(Context context){
		context.startActivity(new Intent(context, LoginsActivity.class));
		AppUtils.animateLeftIn(context);
	}
	private TextView typeText,errorText,actionText,getSmsText,hintText;
	private EditText phoneEdit,smsEdit;
	private LinearLayout getSmsView;
	private ImageView closeImage;
	private WaitDialog progressDialog;
	/**
	 * The countdown most recently started by requestSmsCode; onDestroy cancels it so it does not
	 * keep ticking after the screen is gone.
	 */
	private SmsCountDownTimer countDownTimer;
	private String tag = LoginsActivity.class.getSimpleName() + System.currentTimeMillis();
	/**
	 * Filled at the last code request or login; verifyCode is read again in onLoginSucceeded after
	 * the inputs have been cleared.
	 */
	private String phoneNumber = "", verifyCode = "";
    /**
     * Message codes for the handler below, one for each clickable action except close.
     */
    private final int MSG_GET_SMS = 0x0000;
    private final int MSG_LOGIN = 0x0001;
    private final int MSG_TOGGLE = 0x0002;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_logins;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance=null;
		if(countDownTimer!=null)
			countDownTimer.cancel();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.hideKeyboard(instance);
	}
	
	@Override
	public void initView() {
		instance=LoginsActivity.this;
	}	
	
	@Override
	public void initData() {
		typeText=(TextView) findViewById(R.id.type_text);
		errorText=(TextView) findViewById(R.id.error_text);
		actionText=(TextView) findViewById(R.id.action_text);
		getSmsText=(TextView) findViewById(R.id.getsms_text);
		hintText=(TextView) findViewById(R.id.hint_text);
		phoneEdit=(EditText) findViewById(R.id.phone_edit);
		smsEdit=(EditText) findViewById(R.id.sms_edit);
		getSmsView=(LinearLayout) findViewById(R.id.getsms_view);
		closeImage=(ImageView) findViewById(R.id.close_img);
	}	

	@Override
	public void initListener() {
		getSmsView.setOnClickListener(this);
		actionText.setOnClickListener(this);
		typeText.setOnClickListener(this);
		closeImage.setOnClickListener(this);
	}

	/**
	 * Trace: a valid number sends the SMS and starts a 60 000 ms countdown that ticks every 1 000
	 * ms, so 60 steps; an invalid number only shows a toast and starts nothing.
	 */
	private void requestSmsCode() {
		phoneNumber = phoneEdit.getText().toString();
		if (!AppUtils.isPhoneNumber(phoneNumber)) {
			AppUtils.showToastRes(instance,
					R.string.jm_please_enter_right_phone_number);
		} else {
			new SmsCodeTask(instance, this, phoneNumber, 11111).sendSms();
			countDownTimer = new SmsCountDownTimer(60 * 1000, 1000, getSmsText,
					getSmsView, instance);
			countDownTimer.start();
		}
	}

	/**
	 * smsEdit holds either the SMS code or the password, depending on the mode; a blank entry
	 * shows the prompt for that mode and stops there.
	 */
	private void login(){
		phoneNumber = phoneEdit.getText().toString();
		verifyCode = smsEdit.getText().toString();
		
		if(AppUtils.isBlank(verifyCode)){
			AppUtils.showToastRes(instance, hintText.getVisibility()==View.VISIBLE?R.string.jm_please_enter_identifying_code:R.string.jm_please_enter_password_code);
		}else {
			
			// Only SMS login gets a new WaitDialog; password login creates none, so progressDialog
			// keeps its previous value.
			if(hintText.getVisibility()==View.VISIBLE){
				progressDialog=new WaitDialog(instance);
				new SmsLoginThread(instance,this, phoneNumber, verifyCode, new UserInfo(),progressDialog).loginByMobile();
			}else{
				new PasswordLoginThread(instance,this,phoneNumber,verifyCode, new UserInfo()).login();
			}
		}
	}
	
	/**
	 * Switching modes changes what smsEdit accepts. Password mode uses masked text input and hides
	 * the get-code button with INVISIBLE, which keeps its layout space. SMS mode accepts digits
	 * shown as plain text, and typeText is relabelled for each mode.
	 */
	private void toggleLoginMode() {
		if (hintText.getVisibility() == View.VISIBLE) {
			hintText.setVisibility(View.INVISIBLE);
			getSmsView.setVisibility(View.INVISIBLE);
			smsEdit.setHint(R.string.jm_please_enter_password_code);
			smsEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			smsEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());  
			typeText.setText(R.string.jm_login_by_identifying_str);
		} else {
			hintText.setVisibility(View.VISIBLE);
			getSmsView.setVisibility(View.VISIBLE);
			smsEdit.setHint(R.string.jm_please_enter_identifying_code);
			smsEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
			smsEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());  
			typeText.setText(R.string.jm_login_by_password_str);
		}
	}
	
	@Override
	public void onClick(View v) {
		// AppUtils.isDoubleClick filters rapid repeat taps; every action except close is deferred
		// to the handler instead of running in the listener.
		if (!AppUtils.isDoubleClick()) {
			switch (v.getId()) {
				case R.id.getsms_view:
						handler.sendEmptyMessage(MSG_GET_SMS);
					break;
				case R.id.close_img:
					onBackPressed();
					break;
				case R.id.action_text:
						handler.sendEmptyMessage(MSG_LOGIN);
					break;
				case R.id.type_text:
						handler.sendEmptyMessage(MSG_TOGGLE);
					break;
			}
		}
	}
	
	/**
	 * Holds the user from the last successful login; it is replaced by the callback's object, so
	 * the edits below also change that object.
	 */
	private UserInfo userInfo=new UserInfo();
	@Override
	public void onLoginSucceeded(UserInfo userInfo) {
		phoneEdit.setText("");
		smsEdit.setText("");
		AppUtils.dispatchCallback(progressDialog);
		AppUtils.saveFirstLoginUid(instance, userInfo.mUserId);
		this.userInfo = userInfo;
		if (hintText.getVisibility() != View.VISIBLE) {
			this.userInfo.mReallyPassword = verifyCode;
		} else {
			this.userInfo.mReallyPassword = "";
		}
		if (this.userInfo.mPassword != 0) {
			AppUtils.saveUserInfo(instance, userInfo);
			onBackPressed();
		} else {
			UserPerfectActivity.start(instance, this.userInfo);
		}
	}

	
	@Override
	public void onLoginFailed(String errorMsg) {
		errorText.setVisibility(View.VISIBLE);
		errorText.setText(errorMsg);
	}
	
	@Override
	public void onBackPressed() {
		AppUtils.finishWithAnimation(this);
	}
	
	@Override
	public void onSmsSent(int position) {
		
	}

	/**
	 * A Handler built with no Looper argument binds to the thread that constructs the activity;
	 * the keyboard is hidden for a code request and for login, but not for a mode toggle.
	 */
	private Handler handler= new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_GET_SMS:
					AppUtils.hideKeyboard(instance);
					requestSmsCode();
					break;
				case MSG_LOGIN:
					AppUtils.hideKeyboard(instance);
					login();
					break;
				case MSG_TOGGLE:
					toggleLoginMode();
					break;
				default:
					break;
			}
		};
	};

}
