/*
 * Completes a user's profile after login. It collects sex, name, WeChat id, password and an
 * avatar, then submits them in a chain. submit() validates the fields. Message codeUpload uploads
 * the avatar, and the upload result arrives in onResult. codeSubmit then runs UpdateUserTask with
 * this activity as both callback and login listener. onLoginSuccess stores the returned user
 * through UserDao and AppUtils, closes LoginsActivity if it is open, and leaves. The static
 * instance is set in initView and cleared in onDestroy, so getInstance returns null once the
 * screen is destroyed.
 */
package com.norrorix.work.jiumanstore.a.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.img.ImageCategoryActivity;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.database.UserDao;
import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.thread.account.UpdateUserTask;
import com.norrorix.work.jiumanstore.thread.login.UploadHeadImgThread;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.PreferenceHelper;
import com.norrorix.work.jiumanstore.utils.listener.AvatarCallback;
import com.norrorix.work.jiumanstore.utils.listener.LoginSuccessListener;
import com.norrorix.work.jiumanstore.view.popup.SexPopupWindow;
import com.norrorix.work.jiumanstore.view.imageview.CircleImageView;

import java.io.File;

public class UserPerfectActivity extends BaseActivity implements View.OnClickListener, AvatarCallback, LoginSuccessListener {
	public static UserPerfectActivity instance = null;
	private RelativeLayout backView;
	private TextView titleText;
	private RelativeLayout mainLayout;
	private CircleImageView avatarView;
	private LinearLayout sexLayout;
	private EditText nameEdit;
	private EditText passwordEdit;
	private EditText wxEdit;
	private TextView sexText;
	private TextView loginText;

	private File avatarFile;
	private WaitDialog loadingDialog; // 等待的提示框
	/**
	 * Request codes: codeSex and codeAvatarUploaded (or -1001, a failed upload) come back through
	 * onResult, and the others are handler message types.
	 */
	private final int codeSex = 0;
	private final int codeAvatarLoad = 1;
	private final int codeUpload = 2;
	private final int codeAvatarUploaded = 3;
	private final int codeSubmit = 4;
	/**
	 * Replaced in initView by the UserInfo from the "mUserInfo" extra, and later by the user
	 * passed to onLoginSuccess.
	 */
	private UserInfo userInfo = new UserInfo();

	public static UserPerfectActivity getInstance() {
		return instance;
	}

	public static void start(Context context,UserInfo userInfo) {
		Intent intent = new Intent(context, UserPerfectActivity.class);
		intent.putExtra("mUserInfo",  userInfo);
		context.startActivity(intent);
		AppUtils.animateLeftIn(context);
	}




	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_perfect;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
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
		instance = this;
		userInfo = (UserInfo) getIntent().getSerializableExtra("mUserInfo");
	}

	@Override
	public void initData() {
		backView = (RelativeLayout) findViewById(R.id.back_view);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_perferct_msg_str);
		mainLayout = (RelativeLayout) findViewById(R.id.main_rela);
		avatarView = (CircleImageView) findViewById(R.id.user_img);
		sexLayout = (LinearLayout) findViewById(R.id.sex_view);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		passwordEdit = (EditText) findViewById(R.id.password_edit);
		wxEdit = (EditText) findViewById(R.id.wx_edit);
		sexText = (TextView) findViewById(R.id.sex_text);
		loginText = (TextView) findViewById(R.id.login_text);
	}

	@Override
	public void initListener() {
		backView.setOnClickListener(this);
		sexText.setOnClickListener(this);
		loginText.setOnClickListener(this);
		avatarView.setOnClickListener(this);
	}

	/**
	 * Runs on the main looper. setAvatarFile posts codeAvatarLoad, so the bitmap is decoded and
	 * shown on the UI thread whatever thread the caller uses.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case codeAvatarLoad:
				// Requires avatarFile to be set, which setAvatarFile does before posting this
				// message.
				Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
				avatarView.setImageBitmap(bitmap);
				break;
			case codeUpload:
				// submit() refuses to run without an avatar, so this branch normally uploads.
				// Without a file it skips straight to codeSubmit.
				if (avatarFile != null) {
					// The upload reports back through onResult with codeAvatarUploaded on success,
					// or with -1001 on failure.
					new UploadHeadImgThread(instance, instance, null, avatarFile, userInfo.mUserId, codeAvatarUploaded).uploadHeadImage();
				} else {
					handler.sendEmptyMessage(codeSubmit);
				}
				break;
			case codeSubmit:
				// Passes loadingDialog along so it can be closed once the update finishes.
				new UpdateUserTask(instance, instance, userInfo, passwordEdit.getText().toString(),
						AppUtils.getFirstLoginUid(instance), loadingDialog).updateUser();
				break;
			}
		}
	};

	private void showSexDialog() {
		new SexPopupWindow(instance, this, 0).showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
	}

	private void submit() {
		// All four fields must be non-empty. The avatar check comes after the field check, so
		// missing text is reported first.
		if (sexText.getText().toString().isEmpty() || nameEdit.getText().toString().isEmpty()
				|| wxEdit.getText().toString().isEmpty() || passwordEdit.getText().toString().isEmpty()) {
			AppUtils.showToast(instance, "信息不完整");
		} else if (avatarFile == null) {
			AppUtils.showToast(instance, "请选择头像");
		} else {
			loadingDialog = new WaitDialog(instance);
			loadingDialog.setMessage(R.string.jm_clip_image_loading_dialog_str);
			userInfo.mSex = sexText.getText().toString();
			userInfo.mName = nameEdit.getText().toString();
			userInfo.mWxName = wxEdit.getText().toString();
			// The WeChat field fills both mWxName and mWeChat.
			userInfo.mWeChat = wxEdit.getText().toString();
			handler.sendEmptyMessage(codeUpload);
		}
	}

	public void setAvatarFile(File file) {
		this.avatarFile = file;
		handler.sendEmptyMessage(codeAvatarLoad);
	}

	@Override
	public void onClick(View view) {
		// Ignores a click that AppUtils treats as a rapid repeat, so for example submit() cannot
		// start two uploads.
		if (AppUtils.isDoubleClick())
			return;
		switch (view.getId()) {
		case R.id.back_view:
			onBackPressed();
			break;
		case R.id.user_img:
			// Writes 0 to this preference key before the image picker opens.
			PreferenceHelper.getInstance().putInt(instance, "Norrorix_SingleImg", 0);
			ImageCategoryActivity.start(instance, 1);
			break;
		case R.id.sex_text:
			showSexDialog();
			break;
		case R.id.login_text:
			submit();
			break;
		}
	}

	@Override
	public void onResult(int type, String value) {
		switch (type) {
		case codeSex:
			if (!AppUtils.isBlank(value))
				sexText.setText(value);
			break;
		case codeAvatarUploaded:
			userInfo.mAvatarImage = value;
			// The stored path is the prefix plus the uploaded value. For example, a prefix "img/"
			// and a value "a.png" give "img/a.png".
			userInfo.mAvatarImagePath = userInfo.mAvatarImagePre + value;
			handler.sendEmptyMessage(codeSubmit);
			break;
		case -1001: // the avatar upload failed: nothing is submitted
			AppUtils.dispatchCallback(loadingDialog);
			break;
		}
	}

	@Override
	public void onLoginSuccess(UserInfo user) {
		this.userInfo  = user;
		saveAndExit();
	}


	/**
	 * 保存个人信息并退出
	 */
	private void saveAndExit() {
		// Closes the dialog opened in submit().
		AppUtils.dispatchCallback(loadingDialog);
		UserDao.getInstance(instance).saveUser(userInfo);
		AppUtils.saveLoginUid(this, userInfo.mUserId);
		AppUtils.saveLoginUserName(this,userInfo.mName);
		// Finishes the login screen, if it is still alive, so going back does not return to it.
		if(LoginsActivity.getInstance()!=null)
		LoginsActivity.getInstance().finish();
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour so that every exit, including saveAndExit, finishes
		// with the same animation.
		AppUtils.finishWithAnimation(this);
	}
}
