/*
 * Pages two coupon lists in a ViewPager: each page inflates a RecyclerView and gives it a
 * CouponAdapter whose couponType is the page position. Page 0 therefore shows unused coupons and
 * page 1 shows invalid ones, and the two beans are shared by both pages.
 */
package com.norrorix.work.jiumanstore.ui.user.coupon;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.ui.user.bean.UserCouponBean;

public class CouponPagerAdapter extends PagerAdapter {

    public final String tag = "trh" + getClass().getSimpleName();

    private Context context;
    private final LayoutInflater inflater;
    private UserCouponBean unusedCoupons;
    private UserCouponBean invalidCoupons;

    public CouponPagerAdapter(Context context,
                              final UserCouponBean unusedCoupons,
                              final UserCouponBean invalidCoupons) {
        this.context = context;
        this.unusedCoupons = unusedCoupons;
        this.invalidCoupons = invalidCoupons;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent and added by hand below, as a PagerAdapter must put its own page
        // views into the container.
        View view = inflater.inflate(R.layout.view_pager_coupon_item, null);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.rv_coupon);
        // The page position doubles as couponType, so page order sets which list each page shows.
        list.setAdapter(new CouponAdapter(context, unusedCoupons, invalidCoupons, position));
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        container.addView(view);
        // The page view itself is the key object, which isViewFromObject compares by identity and
        // destroyItem removes.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Must stay at 2, matching the two couponType values that CouponAdapter handles.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
