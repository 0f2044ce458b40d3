/*
 * Shows the user's coupons on two ViewPager pages, unused and invalid, filled by two POST requests
 * started together. Each good response is parsed into a UserCouponBean and increments loadedCount;
 * when the count reaches 2, the pager gets a CouponPagerAdapter built from both beans and becomes
 * visible. A server error, bad JSON or a network error resets the count, hides the pager and shows
 * the reload view, whose click starts both requests again. The RadioGroup and the pager keep each
 * other in step: checking a button moves the page, and swiping checks the matching button.
 */
package com.norrorix.work.jiumanstore.a.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;

import com.alibaba.fastjson.JSON;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.ui.user.coupon.CouponPagerAdapter;
import com.norrorix.work.jiumanstore.ui.user.bean.UserCouponBean;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.http.HttpClient;
import com.norrorix.work.jiumanstore.utils.http.callback.HttpCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCouponActivity extends BaseActivity {

	private RelativeLayout backView;
	private TextView titleText;
	private RadioGroup rg;
	private LinearLayout reloadView;
	private ViewPager vpCoupon;

	private Context context;
	/**
	 * Number of good responses out of the two requests; the pages are shown only when it equals 2.
	 */
	private int loadedCount = 0;
	/**
	 * A response for type "0" fills unusedCoupons, and any other type fills invalidCoupons.
	 */
	private UserCouponBean unusedCoupons, invalidCoupons;

	public static void start(Context context) {
		Intent intent = new Intent(context, UserCouponActivity.class);
		context.startActivity(intent);
		AppUtils.animateLeftIn(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_user_coupon;
	}

	@Override
	protected void initView() {
		context = this;
	}

	@Override
	protected void initData() {
		backView = (RelativeLayout) findViewById(R.id.back_view);
		titleText = (TextView) findViewById(R.id.title_text);
		rg = (RadioGroup) findViewById(R.id.rg);
		vpCoupon = (ViewPager) findViewById(R.id.vp_coupon);
		// Both the pager and the reload view stay hidden until a response decides which one to
		// show.
		vpCoupon.setVisibility(View.GONE);
		titleText.setText("优惠券");
		reloadView = (LinearLayout) findViewById(R.id.reload_view);
		reloadView.setVisibility(View.GONE);
		rg.check(R.id.rb_not_used);
		// Type "1" lands in invalidCoupons and "0" in unusedCoupons, as onResponse picks the field
		// by type.
		loadCoupons("1");//查询未使用和无效的
		loadCoupons("0");
	}

	@Override
	protected void initListener() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the count before retrying, so a good response left over from the failed
				// round cannot combine with one new response to reach 2.
				loadedCount = 0;
				loadCoupons("1");
				loadCoupons("0");
			}
		});
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Button-to-page map: rb_not_used is page 0 (unused) and rb_invalid is page 1
				// (invalid), the same order the adapter receives the beans.
				switch (checkedId) {
				case R.id.rb_not_used:
					vpCoupon.setCurrentItem(0, true);
					break;
				case R.id.rb_invalid:
					vpCoupon.setCurrentItem(1, true);
					break;
				}
			}
		});
		vpCoupon.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Reverse of the button listener, so a swipe keeps the checked button in step with
				// the page.
				if (position == 0) {
					rg.check(R.id.rb_not_used);
				} else if (position == 1) {
					rg.check(R.id.rb_invalid);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void loadCoupons(final String type) {
		HashMap<String, String> params = new HashMap<>();
		// Uses the login uid, and falls back to getFirstLoginUid when the login uid is an empty
		// string.
		params.put("id", AppUtils.getLoginUid(context).isEmpty() ? AppUtils.getFirstLoginUid(context) : AppUtils.getLoginUid(context));//用户ID
		params.put("type", type);
		params.put("pageno", "0");
		// Only page 0 with up to 100 coupons is requested, so coupons past the first 100 of a type
		// are not fetched.
		params.put("pagesize", "100");
		params.put("c", "Lesson");
		params.put("a", "QueryUserCoupon");
		HttpClient.post().url("http://store.example:8081/indexapp.php")
				.params(params)
				.build()
				.execute(new HttpCallback() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject obj = new JSONObject(response);
							if (obj != null) {
								// A response counts only when success is true and code is 200;
								// anything else is treated as a failure.
								if (obj.getBoolean("success") && obj.getInt("code") == 200) {
									if (type.equals("0")) {
										unusedCoupons = JSON.parseObject(response, UserCouponBean.class);
									} else {
										invalidCoupons = JSON.parseObject(response, UserCouponBean.class);
									}
									loadedCount++;
								} else {
									// Failure clears the whole count. If the first request
									// succeeds (count 1) and the second fails (count 0), the pager
									// stays hidden and the reload view shows until both are
									// fetched again.
									loadedCount = 0;
									reloadView.setVisibility(View.VISIBLE);
									vpCoupon.setVisibility(View.GONE);
								}
								// both requests finished, show the pages
								if (loadedCount == 2) {
									vpCoupon.setVisibility(View.VISIBLE);
									reloadView.setVisibility(View.GONE);
									vpCoupon.setAdapter(new CouponPagerAdapter(context, unusedCoupons, invalidCoupons));
								}
							}
						} catch (JSONException e) {
							// Unparseable text from the server is handled like a server failure.
							loadedCount = 0;
							e.printStackTrace();
							reloadView.setVisibility(View.VISIBLE);
							vpCoupon.setVisibility(View.GONE);
						}


					}

					@Override
					public void onError(Call call, Exception e) {
						loadedCount = 0;
						AppUtils.showToast(context, "网络存在问题");
						reloadView.setVisibility(View.VISIBLE);
						vpCoupon.setVisibility(View.GONE);
					}
				});
	}

	@Override
	public void onBackPressed() {
		AppUtils.finishWithAnimation(this);
	}

}
