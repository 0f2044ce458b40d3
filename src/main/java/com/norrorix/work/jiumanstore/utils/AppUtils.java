/*
 * Static helpers for the app's screens: toasts and one loading dialog shown on the UI thread, a
 * click debounce, login state kept in preferences and a user store, keyboard, animation and pixel
 * helpers, shared request parameters, and the date strings shown for class schedules. The login
 * helpers read and write preference keys through PreferenceHelper. isLoggedIn, checkLoggedIn,
 * hasLogin and getCommonParams all depend on the stored login uid, which saveUserInfo sets and
 * logout clears to an empty string. Many methods cast the given Context to Activity, so they need
 * an Activity; any other Context throws ClassCastException.
 */
package com.norrorix.work.jiumanstore.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.MainActivity;
import com.norrorix.work.jiumanstore.a.user.LoginsActivity;
import com.norrorix.work.jiumanstore.bean.ClassInfo;
import com.norrorix.work.jiumanstore.bean.UserInfo;
import com.norrorix.work.jiumanstore.database.UserDao;
import com.norrorix.work.jiumanstore.dialog.TextDialog;
import com.norrorix.work.jiumanstore.dialog.ToastDialog;
import com.norrorix.work.jiumanstore.dialog.WaitDialog;
import com.norrorix.work.jiumanstore.view.toast.ToastView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.regex.Pattern;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class AppUtils {

	// Shared by every caller; showToast and showToastRes replace it with the latest ToastView on
	// each call.
	private static ToastView toast;
	// Holds the single loading dialog; showLoading dismisses the previous one before it creates
	// another.
	private static ToastDialog loadingDialog;

	// Time of the last click accepted by isDoubleClick; clicks rejected as double clicks do not
	// move it.
	private static long lastClickTime = 0;

	/**
	 * 显示Toast
	 * 
	 * @param context
	 * @param text
	 */
	public static final void showToast(final Context context, final String text) {
		// The Runnable posts the work to the UI thread, so this method can be called from a
		// background thread.
		if (context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (toast == null) {
						toast = new ToastView((Activity) context);
					}

					toast = ToastView.makeText((Activity) context, text, 1200);
					toast.show();

				}
			});

		}
	}

	/**
	 * 显示Toast，使用资源Id
	 * 
	 * @param context
	 * @param resId
	 */
	public static final void showToastRes(final Context context,
			final int resId) {
		// A non-Activity context fails on this cast before the null check runs.
		final Activity activity = (Activity) context;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (toast == null) {
						toast = new ToastView(activity);
					}
					toast = ToastView.makeText(activity,
							context.getString(resId), 1200);
					toast.show();
				}
			});
		}
	}

	/**
	 * 显示加载提示框
	 * 
	 * @param context
	 * @param msg
	 */
	public static final void showLoading(final Context context, final String msg) {
		final Activity activity = (Activity) context;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Dismissing first keeps at most one loading dialog on screen when showLoading
					// is called twice in a row.
					if (loadingDialog != null) {
						loadingDialog.dismissToast();
						loadingDialog = null;
					}
					loadingDialog = new ToastDialog(activity);
					loadingDialog.showToast(msg);
				}
			});
		}
	}

	/**
	 * 点击监听延迟
	 */
	public static boolean isDoubleClick() {
		long currentTime = System.currentTimeMillis();
		boolean isDoubleClick;
		long interval = currentTime - lastClickTime;
		// A click 300 ms after the last accepted one is a double click; one at 600 ms is accepted
		// and resets the clock. An interval of 0 or less counts as a new click.
		if (0 < interval && interval < 530) {
			isDoubleClick = true;
		} else {
			lastClickTime = currentTime;
			isDoubleClick = false;
		}
		return isDoubleClick;
	}

	/**
	 * 验证文字
	 */
	public static boolean isValidName(final String name) {
		boolean isEffective = true;
		// Empty or null is invalid, and so is any length of 20 or more, so valid names have 1 to
		// 19 characters.
		if (TextUtils.isEmpty(name) || name.length() >= 20) {
			isEffective = false;
		}
		return isEffective;
	}

	/**
	 * 判断资源是否为图片格式
	 * 
	 * @param path
	 * @return
	 */
	public static boolean isImageFile(String path) {
		boolean isImage = false;
		// Lowercasing makes the check ignore case, so "A.JPG" matches; a null path throws here.
		path = path.toLowerCase();
		if (path.endsWith(".jpg") || path.endsWith(".png")
				|| path.endsWith(".jpeg")) {
			isImage = true;
		}
		return isImage;
	}

	public static void updateListFooter(View footer, int currNumPage,
			int footerHeight) {
		// The footer is shown only when the page holds a positive multiple of 10 items. Otherwise
		// it is hidden and also pulled up by its own height through a negative top padding.
		if (currNumPage > 0 && currNumPage % 10 == 0) {
			footer.setVisibility(View.VISIBLE);
			footer.setPadding(0, 0, 0, 0);
		} else {
			footer.setVisibility(View.GONE);
			footer.setPadding(0, -footerHeight, 0, 0);
		}
	}

	public static void saveLoginUid(Context context, String uid) {

		// Every login uid saved here is also written as firstLoginUid, including the empty string
		// written by logout.
		AppUtils.saveFirstLoginUid(context, uid);
		PreferenceHelper.getInstance().putString(context, "loginUid", uid);
	}

	public static String getLoginUid(Context context) {
		return PreferenceHelper.getInstance().getString(context, "loginUid", "");
	}

	public static void saveFirstLoginUid(Context context, String uid) {
		PreferenceHelper.getInstance().putString(context, "firstLoginUid", uid);
	}

	public static String getFirstLoginUid(Context context) {
		return PreferenceHelper.getInstance().getString(context, "firstLoginUid", "");
	}

	public static void saveLoginUserId(Context context, String uid) {
		PreferenceHelper.getInstance().putString(context, "loginUserId", uid);
	}

	public static void saveLoginUserName(Context context, String uName) {
		PreferenceHelper.getInstance().putString(context, "loginUName", uName);
	}
	
	public static boolean isLoggedIn(Context context){
		return !AppUtils.getLoginUid(context).isEmpty();
	}
	
	public static boolean checkLoggedIn(Context context){
		// With no stored uid this opens the login screen and returns false, so callers can stop
		// their action.
		if(AppUtils.getLoginUid(context).isEmpty()){
			LoginsActivity.start(context);
			return false;
		}else{
			return true;
		}
	}
	
	public static int getStatusBarHeight(Context context) {
		Rect frame = new Rect();
		((Activity)context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		// frame.top can be 0, for example before the window is laid out; the fallback below then
		// reads the height by reflection.
		int statusBarHeight = frame.top;
		if(statusBarHeight == 0){
			try {
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object obj = dimenClass.newInstance();
				Field field = dimenClass.getField("status_bar_height");
				int resId = Integer.parseInt(field.get(obj).toString());  
				statusBarHeight = context.getResources().getDimensionPixelSize(resId); 
			} catch (Exception e) {
			}  
		}
		return statusBarHeight;
	}
	
	public static String formatSizeMb(long size){
		DecimalFormat df = new DecimalFormat("#.#");
		// Bytes are divided by 1024 twice and kept to one decimal, so 1572864 gives "1.5M"; a
		// whole number such as 1048576 gives "1M".
		return df.format((float) (size / 1024.0 / 1024.0)) + "M";
	}
	
	public static void dispatchCallback(WaitDialog waitDialog) {
        if (waitDialog != null) {
        	waitDialog.dismiss();
        }
    }
	
	public static void dispatchTaskCallback(TextDialog textDialog) {
        if (textDialog != null) {
        	textDialog.dismissDialog();
        }
    }
	
	public static void hideKeyboard(Activity activity){    
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Nothing is hidden when the window's soft input mode is SOFT_INPUT_STATE_HIDDEN, or when
		// no view has focus to supply a window token.
		if(activity.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN){
			if (activity.getCurrentFocus() != null){
				imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
    }
	
	public static void hideKeyboardForce(Activity activity){ 
		// Unlike hideKeyboard, this uses the decor view's token, so no focused view is needed;
		// peekDecorView returns null before the decor view exists.
		View view = activity.getWindow().peekDecorView();  
		if (view != null) {   
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);   
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);  
       } 
	}
	
	public static void animateLeftIn(Context context){
		((Activity) context).overridePendingTransition(R.anim.layout_left_in, R.anim.layout_left_out);
	}
	
	public static void finishWithAnimation(Context context){
		((Activity) context).finish();
		((Activity) context).overridePendingTransition(R.anim.layout_right_in, R.anim.layout_right_out);
	}
	
	public static byte[] bitmapToPngBytes(Bitmap bitmap, boolean isRecycle) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// Recycling is safe at this point because the PNG bytes are already in the stream; the
		// caller must not use the bitmap afterwards.
		if(isRecycle){
			bitmap.recycle();
		}
		byte[] bytes = baos.toByteArray();
		try {
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	public static int dpToPx(Context context, float dp) {  
	    // Adding 0.5 rounds to the nearest pixel: at density 1.5, 15 dp gives 22.5 + 0.5 = 23.
	    return (int)(context.getResources().getDisplayMetrics().density * dp + 0.5f);  
	}
	
	public static int getScreenWidth(Context context){
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	public static HashMap<String, String> getCommonParams(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		// Before a login the id falls back to firstLoginUid; both are empty when neither was ever
		// saved.
		params.put("id", AppUtils.getLoginUid(context).isEmpty() ? AppUtils.getFirstLoginUid(context) : AppUtils.getLoginUid(context));
		params.put("platform", DeviceInfo.getBrand() + "_" + DeviceInfo.getModel() + "_Android_1.0.7");
		params.put("version", "1");
		return params;
	}
	
	public static int computePageCount(int count) {
		int pageCount;
		// A count that is a multiple of 10 gives count/10 + 1, and any other count gives count/10
		// + 2: 20 gives 3, 25 gives 4, 0 gives 1.
		if (count % 10 == 0) {
			pageCount = count / 10 + 1;
		} else {
			pageCount = count / 10 + 2;
		}
		return pageCount;
	}
	
	/**
	 * 判断字符串是否为空
	 */
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}
	
	/**
	 * 判断是否为电话号码
	 */
    public static boolean isPhoneNumber(String phoneNum) {
		// Null or whitespace-only input returns false before the pattern runs.
		if (isBlank(phoneNum)) {
			return false;
		}
		// The number must be exactly 11 digits: a listed 3-digit prefix followed by 8 more digits.
		// "15[0-35-9]" excludes only 154.
		String regex = "^((13[0-9])|(15[0-35-9])|(166)|(17[0-8])|(18[0-9])|(19[8-9])|(147|145))\\d{8}$";
		return Pattern.compile(regex).matcher(phoneNum).matches();
	}
	
    public static String formatDouble(double value){
    	// Grouping is off and trailing zeros are dropped, with up to 11 decimals: 2.50 gives "2.5"
    	// and 3.0 gives "3".
    	DecimalFormat format = new DecimalFormat("###################.###########");
    	return format.format(value);
    }
    
    public static void logout(final Context context){
    	// The user row is deleted before the preferences are cleared, because the delete needs the
    	// uid that is still stored.
    	UserDao.getInstance(context).deleteUser(AppUtils.getLoginUid(context));
		AppUtils.saveLoginUserName(context, "");
		AppUtils.saveLoginUid(context, "");
		AppUtils.saveLoginUserId(context, "");
		
		// Restarting MainActivity on its current tab lets the screens show the logged-out state;
		// nothing happens if no instance exists.
		if(MainActivity.getInstance() != null){
			MainActivity.getInstance().startWithIndex(context, MainActivity.getInstance().getCurrentIndex());
		}
    }
    
    public static void saveUserInfo(Context context, UserInfo uInfo){
    	UserDao.getInstance(context).saveUser(uInfo);
		// The preference keys get the fields as stored: loginUid takes mUserId and loginUserId
		// takes mRealUserId.
		AppUtils.saveLoginUid(context, uInfo.mUserId);
		AppUtils.saveLoginUserName(context, uInfo.mName);
		AppUtils.saveLoginUserId(context, uInfo.mRealUserId);
    }
    
    public static boolean hasLogin(Context context){
    	return AppUtils.isLoggedIn(context);
    }
    
    public static void dialPhone(Context context, String phone){
    	// The call starts only on API 23 or above with CALL_PHONE granted; in every other case the
    	// method does nothing and asks for no permission.
    	if(Build.VERSION.SDK_INT >= 23) {  
    	  if (context.checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {  
    	    Intent intent = new Intent(Intent.ACTION_CALL);  
    	    intent.setData(Uri.parse("tel:" + phone));
    	    context.startActivity(intent);
    	  }
    	}
    }
    
    public static void computeClassDates(ClassInfo info) {
		String classDate = info.mStartDate;
		String startTime = classDate + " 00:00:00";
		String currentDate = DateUtil.getCurrentTime();
		
		// When the start date has passed, the next date is moved to the next whole period after
		// today. For example, start plus 10 days with a period of 7 gives 10/7+1 = 2, so start
		// plus 14. A period of 0 keeps the start date.
		if (!DateUtil.isNotAfterNow(startTime) && info.mClassPeriodId != 0) {
			int periods = Integer.valueOf(DateUtil.daysBetween(startTime, currentDate))
					.intValue() / info.mClassPeriodId + 1;
			classDate = DateUtil.addDays(startTime, info.mClassPeriodId * periods);
			startTime = classDate + " 00:00:00";
		}
		// mStartDateShow ends up as up to three dates joined by "、", such as start+14, start+21
		// and start+28 for a 7-day period. With a period of 0 it holds only the start date.
		info.mStartDateShow = classDate;
		if (info.mClassPeriodId != 0) {
			for (int i = 0; i < 2; i++) {
				classDate = DateUtil.addDays(startTime, info.mClassPeriodId);
				info.mStartDateShow += "、" + classDate;
				startTime = classDate + " 00:00:00";
			}
		}
	}
    
public static void computeClassDatesSingle(ClassInfo info) {
	String classDate = info.mStartDate;
		String startTime = classDate + " 00:00:00";
		String currentDate = DateUtil.getCurrentTime();

		// This applies the same roll-forward as computeClassDates, but it shows two dates instead
		// of three.
		if (!DateUtil.isNotAfterNow(startTime) && info.mClassPeriodId != 0) {
			int periods = Integer.valueOf(DateUtil.daysBetween(startTime, currentDate))
					.intValue() / info.mClassPeriodId + 1;
			classDate = DateUtil.addDays(startTime, info.mClassPeriodId * periods);
			startTime = classDate + " 00:00:00";
		}
		info.mStartDateShow = classDate;
		// The second date is also added when the period is 0 but mEnrollNums is positive; it is
		// then the first date plus 0 days.
		if (info.mClassPeriodId != 0 || info.mEnrollNums > 0) {
			for (int i = 0; i < 1; i++) {
				classDate = DateUtil.addDays(startTime, info.mClassPeriodId);
				info.mStartDateShow += "、" + classDate;
				startTime = classDate + " 00:00:00";
			}
		}
	}
    
    public static void setRefreshState(RefreshLayout refreshLayout, boolean isRefresh, 
    		boolean hasMore){
		// isRefresh true finishes the load-more state, and false finishes the pull-to-refresh
		// state. hasMore true finishes after a 1 ms delay, while false passes false as the success
		// flag.
		if(isRefresh){
			if(hasMore){
				refreshLayout.finishLoadmore(1);
			}else{
				refreshLayout.finishLoadmore(false);
			}
		}else{
			if(hasMore){
				refreshLayout.finishRefresh(1);
			}else{
				refreshLayout.finishRefresh(false);
			}
		}
	}
	
}
