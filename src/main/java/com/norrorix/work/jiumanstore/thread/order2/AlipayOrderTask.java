/*
 * Asks the server to build an Alipay order for a class booking and passes the raw reply to the
 * callback along with the caller's position. The constructor works out the end date from the class
 * schedule. submitOrder posts the common parameters plus the booking fields under REQUEST_TAG.
 * Because the object is also a dialog cancel listener, cancelling the dialog cancels requests with
 * that tag. Replies and errors are ignored once the context, which must be an Activity, is
 * finishing.
 */
package com.norrorix.work.jiumanstore.thread.order2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.bean.ClassInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.DateUtil;
import com.norrorix.work.jiumanstore.utils.UrlCodec;
import com.norrorix.work.jiumanstore.utils.listener.AvatarCallback;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import java.util.HashMap;

/**
 * 用于获取支付宝订单信息
 */
public class AlipayOrderTask implements DialogInterface.OnCancelListener {

	/**
	 * The tag is set once when the class loads, so all instances share it and one cancel stops
	 * every pending request of this class.
	 */
	public static final String REQUEST_TAG = AlipayOrderTask.class
			.getSimpleName() + System.currentTimeMillis();
	private Context context;
	private AvatarCallback callback;
	private ClassInfo classInfo;
	private int position;

	/** 传入属性 */
	// 课程Id
	private String lessonId = "";
	// 购买教室的优惠码
	private String discountCode = "";
	private String startDate = "", endDate = "";
	private String userName = "";

	public AlipayOrderTask(Context context, AvatarCallback callback,
			int position, ClassInfo classInfo, String lessonId,
			String discountCode, String date, String userName) {
		this.context = context;
		this.callback = callback;
		this.position = position;
		this.classInfo = classInfo;
		this.lessonId = lessonId;
		this.discountCode = discountCode;
		this.startDate = date;
		this.userName = userName;
		// The end date is the start date plus period times count days; for example, a period of 7
		// and a count of 4 add 28 days.
		endDate = DateUtil.addDays(startDate + " 00:00:00",
				classInfo.mClassPeriodId * classInfo.mTotalNumber);
	}

	public void submitOrder() {
		HashMap<String, String> params = AppUtils.getCommonParams(context);
		params.put("c", "Unipay");
		params.put("a", "AlipayGenerateOrderMessage");
		params.put("lessonid", lessonId);
		params.put("classid", String.valueOf(classInfo.mClassId));
		params.put("rid", String.valueOf(classInfo.mRid));
		// Only the user name is URL-encoded; the other values are sent as they are.
		params.put("username", UrlCodec.encodeUrl(userName));
		// 课程开始时间
		params.put("planstarttime", startDate + " " + classInfo.mStartTime
				+ ":00");
		// 课程结束时间
		params.put("planendtime", endDate + " " + classInfo.mEndTime + ":00");
		// The discount code is sent only when it is not blank.
		if (!AppUtils.isBlank(discountCode)) {
			params.put("discountcode", discountCode);
		}
		HttpClient.post().url("http://edu.server.example:8081/indexapp.php")
				.params(params).tag(AlipayOrderTask.REQUEST_TAG).build()
				.execute(new HttpCallback() {

					@Override
					public void onError(Call call, Exception e) {
						// The cast needs an Activity; a missing or finishing screen gets no toast.
						if (context == null
								|| ((Activity) context).isFinishing()) {
							return;
						}
						AppUtils.showToast(context, e.toString());
					}

					@Override
					public void onResponse(String response) {
						if (context == null
								|| ((Activity) context).isFinishing()) {
							return;
						}
						callback.onResult(position, response);
					}
				});
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		HttpClient.getInstance().cancelTag(AlipayOrderTask.REQUEST_TAG);
	}
}
