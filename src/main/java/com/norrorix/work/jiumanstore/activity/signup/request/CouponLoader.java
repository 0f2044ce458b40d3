/*
 * Fetches the current user's coupons with one form POST and hands the raw JSON text to a
 * ResultListener. It does so only when the body reports success true and code 200.
 */
package com.norrorix.work.jiumanstore.activity.signup.request;

import android.content.Context;
import android.util.Log;

import okhttp3.Call;

import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponLoader {

	private Context context;
	/**
	 * The creation time in the tag keeps log lines from different loader instances apart.
	 */
	private final String logTag = "trh"+getClass().getSimpleName()+System.currentTimeMillis();
	private ResultListener listener;
	public CouponLoader(Context context,ResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void requestCoupons(){
		HashMap<String,String> params = new HashMap<>();
		// Falls back to the first-login uid when the login uid is empty.
		params.put("id", AppUtils.getLoginUid(context).isEmpty()?AppUtils.getFirstLoginUid(context):AppUtils.getLoginUid(context));
		params.put("type","0");
		params.put("pageno","0");
		// Asks for page 0 with up to 100 entries, and no further pages are requested.
		params.put("pagesize","100");
		params.put("c","Lesson");
		params.put("a","QueryUserCoupon");
		HttpClient.post().url("http://edu.shop.example:8081/indexapp.php")
				.params(params)
				.build()
				.execute(new HttpCallback() {
					@Override
					public void onError(Call call, Exception e) {
						// On a network failure only a toast appears, and the listener is not
						// called.
						AppUtils.showToast(context,"网络存在问题");
					}

					@Override
					public void onResponse(String response) {
						try {

							Log.i(logTag, "onResponse: "+response);
							JSONObject jsonObject = new JSONObject(response);
							// Any other reply, or JSON missing these keys, ends without a
							// callback; a missing key or unparsable text is logged in the catch
							// below.
							if ((jsonObject!=null)&&(jsonObject.getBoolean("success"))&&(jsonObject.getInt("code")==200)) {
								listener.onSuccess(response);
							}

						} catch (JSONException e) {
							Log.i(logTag, "onResponse: "+e.toString());
							e.printStackTrace();
						}
					}
				});


	}


	public interface ResultListener{
		void onSuccess(String response);
	}
}
