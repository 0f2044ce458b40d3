/*
 * Lists the user's coupons in a RecyclerView, one checkbox row per coupon, and keeps a single
 * selection as an index into the list. Each bind sets its row's checkbox from selectedPosition. A
 * change to a checkbox stores that row's position and notifies the SelectionListener, and the
 * caller reads the choice back through getSelectedPosition.
 */
package com.norrorix.work.jiumanstore.activity.signup.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.ui.user.bean.UserCouponBean;
import com.norrorix.work.jiumanstore.utils.ChineseNumberUtils;

import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<UserCouponBean.ListBean> coupons;
    private SelectionListener listener;
    private LayoutInflater inflater;
    /**
     * Starts at 0, so the first row shows checked on its first bind, and getSelectedPosition
     * returns 0 even if no tap happens.
     */
    private int selectedPosition = 0;//选中
    private String logTag = "trh" + getClass().getSimpleName();
    public CouponAdapter(Context context, List<UserCouponBean.ListBean> coupons, SelectionListener listener) {
        this.context = context;
        this.coupons = coupons;
        this.listener = listener;
        inflater = LayoutInflater.from(context);

    }


    public CouponViewHolder createHolder(ViewGroup parent, int viewType) {
        return new CouponViewHolder(
                inflater.inflate(R.layout.item_coupon, null));
    }


    public void bindHolder(CouponViewHolder holder, int position) {
        //数据绑定
        holder.bind(position);
    }

    /**
     * Called with no arguments after each checkbox change, so the receiver has to ask
     * getSelectedPosition for the new index.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        bindHolder((CouponViewHolder) vh, position);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                   int viewType) {
        return createHolder(parent, viewType);
    }

    @Override

    public int getItemCount() {
        // The row count follows the list passed to the constructor.
        return coupons.size();
    }

    class CouponViewHolder extends RecyclerView.ViewHolder {
        private TextView couponText;
        private TextView scenarioText;
        private TextView closingDateText;
        private CheckBox checkBox;

        public CouponViewHolder(View view) {
            super(view);

            couponText = (TextView) view.findViewById(R.id.tv_coupon);
            scenarioText = (TextView) view.findViewById(R.id.tv_scenarios);
            closingDateText = (TextView) view.findViewById(R.id.tv_closing_date);
            checkBox = (CheckBox) view.findViewById(R.id.cb_select_coupon);

        }

        public void bind(final int position) {
            final UserCouponBean.ListBean coupon = coupons.get(position);
            couponText.setText(ChineseNumberUtils.formatDiscount(coupon.getDiscount()) + "折优惠券");
            closingDateText.setText("截至日期：" + ChineseNumberUtils.formatDate(coupon.getExpiretime()));
            Log.i(logTag, "setData: currentSelcet" + selectedPosition + "position:" + position);

            // A recycled holder still has its old position's listener: drop it so setChecked reports nothing.
            checkBox.setOnCheckedChangeListener(null);
            // Only the row whose position equals selectedPosition shows checked, so a recycled
            // holder cannot carry a stale check into another row.
            checkBox.setChecked((selectedPosition == position));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                // Fires on both checking and unchecking, and either way this row's position
                // becomes the selection. Other rows already on screen keep their checkbox state
                // until they are bound again.
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectedPosition = position;
                    Log.i(logTag, "onCheckedChanged: " + position);
                    listener.onSelectionChanged();
                }
            });
        }
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }


}
