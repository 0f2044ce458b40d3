/*
 * Loads the user's coupons from the server, shows them in a list, and hands the chosen one back to
 * the launching activity. `initData` binds the views and starts a `CouponLoader` request. On
 * success, the JSON is parsed into `couponBean` and the list adapter is built. Each selection
 * change in the adapter posts `MSG_REFRESH` to `handler`, which redraws the list. Confirming reads
 * the adapter's selected position and returns that coupon as a `SelectCouponBean` under result
 * code 2.
 */
package com.norrorix.work.jiumanstore.a.signup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.activity.signup.adapter.CouponAdapter;
import com.norrorix.work.jiumanstore.activity.signup.request.CouponLoader;
import com.norrorix.work.jiumanstore.a.signup.bean.SelectCouponBean;
import com.norrorix.work.jiumanstore.ui.user.bean.UserCouponBean;
import com.norrorix.work.jiumanstore.base.BaseActivity;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.ChineseNumberUtils;

/**
 * 选择优惠券的页面
 */
public class ChooseCouponActivity extends BaseActivity {

	private final String logTag = "trh" + getClass().getSimpleName() + System.currentTimeMillis();

	private RelativeLayout titleBar;
	private RelativeLayout backButton;
	private TextView titleView;
	private TextView confirmView;
	private RecyclerView couponList;

	private UserCouponBean couponBean;
	private CouponAdapter adapter;
	/**
	 * `msg.what` value that `handler` handles by redrawing the whole list.
	 */
	private final int MSG_REFRESH = 0;

	private Context context;

	/**
	 * Uses request code 1, so the caller's `onActivityResult` sees request 1 and result 2 when a
	 * coupon is confirmed.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, ChooseCouponActivity.class);
		activity.startActivityForResult(intent, 1);
		AppUtils.animateLeftIn(activity);
	}

	private void initViews() {
		titleBar = (RelativeLayout) findViewById(R.id.rl_title_bar);
		backButton = (RelativeLayout) findViewById(R.id.rl_back);
		titleView = (TextView) findViewById(R.id.tv_title);
		confirmView = (TextView) findViewById(R.id.tv_confirm);
		couponList = (RecyclerView) findViewById(R.id.rv_coupon);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_choose_coupon;
	}

	@Override
	protected void initData() {
		context = this;
		initViews();
		new CouponLoader(context, new CouponLoader.ResultListener() {
			@Override
			public void onSuccess(String result) {
				// `couponBean` is assigned just before the adapter is built, so the non-null check
				// in the confirm handler also ensures `adapter` exists.
				couponBean = JSON.parseObject(result, UserCouponBean.class);
				initRecyclerView();
			}
		}).requestCoupons();
	}

	private void initRecyclerView() {
		adapter = new CouponAdapter(context, couponBean.getList(), new CouponAdapter.SelectionListener() {
			@Override
			public void onSelectionChanged() {
				handler.sendEmptyMessage(MSG_REFRESH);
			}
		});
		couponList.setAdapter(adapter);
		couponList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
	}

	/**
	 * Created during field initialisation without a looper argument, so it binds to the activity's
	 * creating thread and the list refresh runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_REFRESH:
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};

	@Override
	protected void initView() {

	}

	@Override
	protected void initListener() {
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no coupons loaded, or an empty list, no result is set, so the caller gets
				// the default cancelled result.
				if (null != couponBean && couponBean.getList().size() > 0) {
					int selectedPosition = adapter.getSelectedPosition();
					Intent intent = new Intent();
					UserCouponBean.ListBean selectedCoupon = couponBean.getList().get(selectedPosition);
					// The extra holds the discount plus a display label built from the formatted
					// discount followed by the coupon suffix text.
					intent.putExtra("resultCode", new SelectCouponBean(selectedCoupon.getDiscount(), ChineseNumberUtils.formatDiscount(selectedCoupon.getDiscount()) + "折优惠券"));
					setResult(2, intent);
				}
				AppUtils.finishWithAnimation(context);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtils.finishWithAnimation(context);
			}
		});
	}
}
