/*
 * Binds one of two coupon lists to a RecyclerView, chosen once by couponType when the adapter is
 * built. With type 0, rows use the unused-coupon layout and the unused list; otherwise they use
 * the invalid-coupon layout and count rows from the invalid list. Each row shows the discount and
 * the closing date, formatted by ChineseNumberUtils, and invalid rows also get a used or expired
 * label.
 */
package com.norrorix.work.jiumanstore.ui.user.coupon;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.ui.user.bean.UserCouponBean;
import com.norrorix.work.jiumanstore.utils.ChineseNumberUtils;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    public final String tag = "trh" + getClass().getSimpleName();

    private LayoutInflater inflater;
    private Context context;
    /**
     * Fixed for the adapter's lifetime; it picks the row layout, the list that is counted and the
     * list that bind reads.
     */
    private int couponType;
    private UserCouponBean unusedCoupons;
    private UserCouponBean invalidCoupons;

    public CouponAdapter(Context context,
                         final UserCouponBean unusedCoupons,
                         final UserCouponBean invalidCoupons,
                         int couponType) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.unusedCoupons = unusedCoupons;
        this.invalidCoupons = invalidCoupons;
        this.couponType = couponType;
    }

    /**
     * viewType is ignored, so all rows in one adapter share the layout that couponType selects.
     */
    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return couponType == 0 ?
                new CouponViewHolder(inflater.inflate(R.layout.recycle_coupon_not_used_item, parent, false)) :
                new CouponViewHolder(inflater.inflate(R.layout.recycle_coupon_invalid_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CouponViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // Whichever bean couponType selects must be non-null and hold a non-null list, or this
        // call fails.
        return couponType == 0 ? unusedCoupons.getList().size() : invalidCoupons.getList().size();
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout couponLayout;
        private TextView discountText;
        private TextView closingDateText;
        private TextView stateText;

        public CouponViewHolder(final View itemView) {
            super(itemView);
            couponLayout = (LinearLayout) itemView.findViewById(R.id.ll_coupon);
            discountText = (TextView) itemView.findViewById(R.id.tv_discount);
            closingDateText = (TextView) itemView.findViewById(R.id.tv_closing_date);
            stateText = (TextView) itemView.findViewById(R.id.tv_state);
        }

        /**
         * Invalid rows are bound only when couponType equals 1, while getItemCount counts the
         * invalid list for any value other than 0; the pager passes only 0 and 1.
         */
        public void bind(int position) {
            UserCouponBean.ListBean listBean;
            if (couponType == 1) {
                listBean = invalidCoupons.getList().get(position);
                // A used value other than "1" marks the coupon as expired; a used one gets the
                // layout's label and color back, as a recycled holder may show an expired one.
                if (!listBean.getUsed().equals("1")) {
                    stateText.setText("已过期");
                    stateText.setTextColor(0xFF2E82FF);
                } else {
                    stateText.setText("已使用");
                    stateText.setTextColor(0xFF666666);
                }
            } else {
                listBean = unusedCoupons.getList().get(position);
            }
            // A suffix meaning a discount rate is added after the formatted discount value.
            discountText.setText(ChineseNumberUtils.formatDiscount(listBean.getDiscount()) + "折");
            closingDateText.setText("截至日期：" + ChineseNumberUtils.formatDate(listBean.getExpiretime()));
            couponLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

}
