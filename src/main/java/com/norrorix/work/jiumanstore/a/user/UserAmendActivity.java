/*
 * Profile edit screen that loads the logged-in user from UserDao and shows the avatar, name, sex
 * and WeChat. Edits come in through a sex popup, name dialogs and an image picker. Dialog results
 * return through onResult, keyed by a field id, and only change the displayed text. A chosen
 * avatar file arrives through setAvatarFile and is only previewed. Saving copies the displayed
 * text into userInfo and, through the handler, first uploads the avatar if one was chosen, then
 * runs UpdateUserTask. The success callback stores the user, login uid and name and then closes
 * the screen, while a failed upload only dismisses the wait dialog.
 */
package com.norrorix.work.jiumanstore.a.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.img.ImageCategoryActivity;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.database.UserDao;
import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.dialog2.SetNameDialog;
import com.norrorix.work.jiumanstore.thread.account.UpdateUserTask;
import com.norrorix.work.jiumanstore.thread.login.UploadHeadImgThread;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.PreferenceHelper;
import com.norrorix.work.jiumanstore.utils.listener.AvatarCallback;
import com.norrorix.work.jiumanstore.utils.listener.LoginSuccessListener;
import com.norrorix.work.jiumanstore.view.popup.SexPopupWindow;

import java.io.File;

public class UserAmendActivity extends BaseActivity implements OnClickListener,AvatarCallback,LoginSuccessListener {

	private LinearLayout headView, sexView, nameView, wxView,mainLayout;
	private RelativeLayout operateView, backView;
	private ImageView avatarImage;
	private TextView titleText, sexText, nameText, wxText, operateText;
	/**
	 * Static handle set in initView and cleared in onDestroy; it is passed as Context and as
	 * callback to the dialogs and tasks, and getInstance returns it to outside callers.
	 */
	public static UserAmendActivity instance;
	/**
	 * Replaced in initView by the stored user for the current login uid; saveUserInfo writes the
	 * edited text into this object before it is sent.
	 */
	private UserInfo userInfo = new UserInfo();
	/**
	 * Created again on each save and dismissed by dispatchCallback in onLoginSuccess or after a
	 * failed avatar upload.
	 */
	private WaitDialog progressDialog;
	/**
	 * Null until setAvatarFile is called; once set, saving uploads it before the profile is
	 * updated.
	 */
	private File avatarFile;
	
	public static UserAmendActivity getInstance() {
		return instance;
	}

	public static void start(Context context){
		context.startActivity(new Intent(context, UserAmendActivity.class));
		AppUtils.animateLeftIn(context);
	}
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_amend;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields are filled from the stored user on every creation; on recreation, edits not yet
		// saved come back over them from the saved view state (freezesText).
		bindUserInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}


	@Override
	public void initView() {
		instance = UserAmendActivity.this;
		userInfo = UserDao.getInstance(instance).getUser(AppUtils.getLoginUid(instance));
	}

	@Override
	public void initData() {
		mainLayout=(LinearLayout) findViewById(R.id.main);
		avatarImage = (ImageView) findViewById(R.id.user_img);
		backView = (RelativeLayout) findViewById(R.id.back_view);
		operateView = (RelativeLayout) findViewById(R.id.operate_view);
		operateText = (TextView) findViewById(R.id.operate_text);
		titleText = (TextView) findViewById(R.id.title_text);
		titleText.setText(R.string.jm_update_user_message_str);
		operateText.setText(R.string.jm_save_str);
		operateText.setTextColor(ContextCompat.getColor(instance, R.color.color_tv_blue));
		operateView.setVisibility(View.VISIBLE);
		sexText = (TextView) findViewById(R.id.sex_text);
		nameText = (TextView) findViewById(R.id.name_text);
		wxText = (TextView) findViewById(R.id.wx_text);
		headView = (LinearLayout) findViewById(R.id.head_view);
		sexView = (LinearLayout) findViewById(R.id.sex_view);
		nameView = (LinearLayout) findViewById(R.id.name_view);
		wxView = (LinearLayout) findViewById(R.id.wx_view);
	}

	@Override
	public void initListener() {
		backView.setOnClickListener(this);
		headView.setOnClickListener(this);
		sexView.setOnClickListener(this);
		nameView.setOnClickListener(this);
		wxView.setOnClickListener(this);
		operateView.setOnClickListener(this);
	}

	/**
	 * Needs userInfo and the views already assigned by initView and initData; Universal Image
	 * Loader loads the avatar from mAvatarImagePath.
	 */
	private void bindUserInfo() {
		ImageLoader.getInstance().displayImage(userInfo.mAvatarImagePath, avatarImage);
		nameText.setText(userInfo.mName);
		sexText.setText(userInfo.mSex);
		wxText.setText(userInfo.mWeChat);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
	}
	
	private final int MSG_SEX = 0x0000;
	private final int MSG_NAME = 0x0001;
	private final int MSG_WX = 0x0002;
	private final int MSG_SAVE = 0x0004;
	private final int MSG_UPDATE_USER = 0x0006;
    private final int MSG_PICK_IMAGE = 0x0007;
    private final int MSG_SHOW_AVATAR = 0x0008;

	@Override
	public void onClick(View v) {
		// Save runs directly, since it only copies text and posts MSG_SAVE; the other rows are
		// deferred to the handler.
		if (!AppUtils.isDoubleClick()) {
			switch (v.getId()) {
				case R.id.head_view:
						handler.sendEmptyMessage(MSG_PICK_IMAGE);
					break;
				case R.id.sex_view:
						handler.sendEmptyMessage(MSG_SEX);
					break;
				case R.id.name_view:
						handler.sendEmptyMessage(MSG_NAME);
					break;
				case R.id.wx_view:
						handler.sendEmptyMessage(MSG_WX);
					break;
				case R.id.operate_view:
					saveUserInfo();
					break;
				case R.id.back_view:
					onBackPressed();
					break;
			}
		}
	}

	/**
	 * Stores the picked file and posts MSG_SHOW_AVATAR to preview it; nothing is uploaded until
	 * the user saves.
	 */
	public void setAvatarFile(File avatarFile){
		this.avatarFile = avatarFile;
		handler.sendEmptyMessage(MSG_SHOW_AVATAR);
	}

	private void showSexDialog(){
		// Opened with this activity as callback and id 0, which matches the sex case in onResult.
		SexPopupWindow sexPopupWindow = new SexPopupWindow(instance, this, 0);
		sexPopupWindow.showAtLocation(mainLayout, Gravity.BOTTOM, 0, 0);
	}

	private void showNameDialog(){
		// Both dialogs are prefilled with the current text; ids 1 and 2 select the name case or
		// the WeChat case in onResult.
		new SetNameDialog(this,this,true,nameText.getText().toString(),1,R.string.jm_please_set_your_name_str);
	}

	private void showWxDialog(){
		new SetNameDialog(this,this,true,wxText.getText().toString(),2,R.string.jm_please_set_wx_account_str);
	}

	/**
	 * Example: with no new avatar, MSG_SAVE posts MSG_UPDATE_USER directly; with one, the upload's
	 * field-5 result sets mAvatarImage and only then posts it, so the profile is updated only
	 * after the avatar value is set.
	 */
	private void saveUserInfo() {
		progressDialog=new WaitDialog(instance);
		progressDialog.setMessage(R.string.jm_clip_image_loading_dialog_str);
		userInfo.mSex = sexText.getText().toString();
		userInfo.mName = nameText.getText().toString();
		userInfo.mWxName = nameText.getText().toString();
		userInfo.mWeChat = wxText.getText().toString();
		handler.sendEmptyMessage(MSG_SAVE);
	}
	
	/**
	 * Field ids: 0 sex, 1 name, 2 WeChat, 5 uploaded avatar, -1001 failed avatar upload. Blank values
	 * never overwrite the displayed text.
	 */
	@Override
	public void onResult(int field,String value) {
		switch (field) {
			case 0:
				if(!AppUtils.isBlank(value)){
					sexText.setText(value);
				}
				break;
			case 1:
				if(!AppUtils.isBlank(value)){
					nameText.setText(value);
				}
				break;
			case 2:
				if(!AppUtils.isBlank(value)){
					wxText.setText(value);
				}
				break;
			case 5:
				// The value from the upload replaces mAvatarImage, and the update then sends it
				// along with the text fields copied in saveUserInfo.
				userInfo.mAvatarImage = value ;
				handler.sendEmptyMessage(MSG_UPDATE_USER);
				break;
			case -1001: // the avatar upload failed: the profile is not updated
				AppUtils.dispatchCallback(progressDialog);
				break;
		}
	}
	
	@Override
	public void onLoginSuccess(UserInfo userInfo) {
		AppUtils.dispatchCallback(progressDialog);
		UserDao.getInstance(instance).saveUser(userInfo);
		AppUtils.saveLoginUid(instance, userInfo.mUserId);
		AppUtils.saveLoginUserName(instance, userInfo.mName);
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		AppUtils.finishWithAnimation(this);
	}

	/**
	 * A Handler built with no Looper argument binds to the creating thread's looper; each message
	 * code maps to one action below.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SEX:
					showSexDialog();
					break;
				case MSG_NAME:
					showNameDialog();
					break;
				case MSG_WX:
					showWxDialog();
					break;
				case MSG_SAVE:
					// A new avatar is uploaded first; its result (field 5) then triggers the profile update
					if (avatarFile != null) {
						new UploadHeadImgThread(instance,instance,null,avatarFile, userInfo.mUserId,5).uploadHeadImage();
					} else {
						handler.sendEmptyMessage(MSG_UPDATE_USER);
					}
					break;
				case MSG_UPDATE_USER:
					// progressDialog is handed over here and dismissed in onLoginSuccess.
					new UpdateUserTask(instance,instance,userInfo,"", AppUtils.getLoginUid(instance),progressDialog).updateUser();
					break;
				case MSG_PICK_IMAGE:
					PreferenceHelper.getInstance().putInt(instance,"Norrorix_SingleImg", 0);
					ImageCategoryActivity.start(instance,1);
					break;
				case MSG_SHOW_AVATAR:
					// setAvatarFile assigns avatarFile just before posting this message; the file
					// is decoded at full size, with no sampling.
					Bitmap bitmap = BitmapFactory.decodeFile(avatarFile.getAbsolutePath());
					avatarImage.setImageBitmap(bitmap);
					break;
			}
		}
	};


}
