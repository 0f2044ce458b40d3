/*
 * Lists the classes of one lesson at one school as signup cards. Each card shows the class mode
 * and name, the total lesson count and the original price. It then shows either a free audition
 * layout or a charged layout with duration, start date, actual price and discount. The lesson and
 * school passed to the constructor are the same for every row; only the class differs. The signup
 * view of each card gets a ClassClickListener holding its class, and a tap passes that class
 * together with the lesson and school to ConfirmSignupClassChargingActivity.
 */
package com.norrorix.work.jiumanstore.adapter.signup;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.signup.ConfirmSignupClassChargingActivity;
import com.norrorix.work.jiumanstore.bean.ClassInfo;
import com.norrorix.work.jiumanstore.bean.LessonInfo;
import com.norrorix.work.jiumanstore.bean.SchoolInfo;
import com.norrorix.work.jiumanstore.utils.AppConfig;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.DateUtil;

import java.util.ArrayList;

public class ClassSignupAdapter extends RecyclerView.Adapter<ClassSignupAdapter.ClassViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ClassInfo> classes = new ArrayList<>();

    private LessonInfo lesson = new LessonInfo();
    private SchoolInfo school = new SchoolInfo();

    //itemsize
    private int screenWidth;
    private int columnWidth;
    private Point itemSize = new Point(0, 0);

    public ClassSignupAdapter(Context context, ArrayList<ClassInfo> classes, LessonInfo lesson, SchoolInfo schoolInfo) {
        this.context = context;
        this.classes = classes;
        this.lesson = lesson;
        this.school = schoolInfo;
        this.inflater = LayoutInflater.from(this.context);
        //设置itemsize
        screenWidth = AppUtils.getScreenWidth(this.context);
        // This takes half the screen and then subtracts 20dp. On a 1080px screen where 20dp is
        // 60px, that is 540 - 60 = 480px, stored as a square itemSize of 480 x 480.
        columnWidth = screenWidth / 2 - AppUtils.dpToPx(context, 20);
        itemSize.set(columnWidth, columnWidth);
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ClassViewHolder(inflater.inflate(R.layout.item_lesson_details_class_signup, parent, false));
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        ClassInfo classInfo = classes.get(position);
        // The mode and class name are joined with an underscore, so mode "Online" and class "A1"
        // give "Online_A1".
        holder.nameText.setText(classInfo.mClassModeName + "_" + classInfo.mClassName);
        // A new listener is made on each bind so a recycled holder signs up for the class at its
        // current position.
        holder.signupText.setOnClickListener(new ClassClickListener(classInfo));

        // INVISIBLE rather than GONE keeps the old price's space, so the card layout does not
        // shift when prices are hidden.
        if (AppConfig.showPrice) {
            holder.oldPriceText.setVisibility(View.VISIBLE);
        } else {
            holder.oldPriceText.setVisibility(View.INVISIBLE);
        }
        // The text is set even when the view is hidden; a total price of 200 shows "原价：¥200".
        holder.oldPriceText.setText("原价：¥" + classInfo.mTotalPrice);

        holder.classCountText.setText("/共" + classInfo.mTotalNumber + "课");

        // Only mDemoClass equal to 1 counts as an audition; any other value, including 0, uses the
        // charged layout.
        if (classInfo.mDemoClass == 1) {
            holder.typeView.setBackgroundResource(R.mipmap.ic_class_audition);
            // Audition cards hide the time row and show a free label. The price colour is set in
            // both branches because holders are reused.
            holder.timeLayout.setVisibility(View.GONE);
            holder.discountText.setVisibility(View.VISIBLE);
            holder.discountText.setText("试听免费");
            holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.color_check_on));
            holder.priceText.setText("免费");
        } else {
            holder.typeView.setBackgroundResource(R.mipmap.ic_class_charging);
            // The duration text comes from DateUtil.diffMinutesText on the start and end times.
            // The date row uses the first 10 characters of mStartDateShow plus the start time, so
            // mStartDateShow needs at least 10 characters or substring throws.
            holder.timeLayout.setVisibility(View.VISIBLE);
            //分钟
            holder.timeText.setText(DateUtil.diffMinutesText(classInfo.mStartTime, classInfo.mEndTime) + "分钟");
            //日期
            holder.dateText.setText(classInfo.mStartDateShow.substring(0, 10) + "   " + classInfo.mStartTime);
            //价格
            holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_red));
            holder.priceText.setText("¥" + classInfo.mActualPrice);
            //折扣
            if (Double.valueOf(classInfo.mDiscount) > 0) {
                // This branch runs only for a discount above zero: 15 shows "限时优惠¥15", while 0 or
                // a negative value hides the label.
                holder.discountText.setVisibility(View.VISIBLE);
                holder.discountText.setTextColor(ContextCompat.getColor(context, R.color.color_check_on));
                holder.discountText.setText("限时优惠¥" + classInfo.mDiscount);
            } else {
                holder.discountText.setVisibility(View.GONE);
            }
        }
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemView;
        public TextView nameText;
        public TextView priceText;
        public TextView classCountText;
        public TextView discountText;
        public ImageView typeView;
        public TextView oldPriceText;
        public TextView timeText;
        public TextView dateText;
        public TextView signupText;
        public LinearLayout timeLayout;


        public ClassViewHolder(View convertView) {
            super(convertView);
            itemView = (LinearLayout) convertView.findViewById(R.id.item_view);
            nameText = (TextView) convertView.findViewById(R.id.name_text);
            priceText = (TextView) convertView.findViewById(R.id.price_text);
            classCountText = (TextView) convertView.findViewById(R.id.classcount_text);
            discountText = (TextView) convertView.findViewById(R.id.type_discount_text);
            typeView = (ImageView) convertView.findViewById(R.id.type_view);
            oldPriceText = (TextView) convertView.findViewById(R.id.oldprice_text);
            // setFlags replaces all paint flags with only the strike-through flag, so
            // anti-aliasing has to be turned back on afterwards.
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceText.getPaint().setAntiAlias(true);//抗锯齿
            timeText = (TextView) convertView.findViewById(R.id.time_text);
            dateText = (TextView) convertView.findViewById(R.id.date_text);
            signupText = (TextView) convertView.findViewById(R.id.signup_text);
            timeLayout = (LinearLayout) convertView.findViewById(R.id.time_view);
        }
    }

    /**
     * This is an inner class so onClick can reach the adapter's context, lesson and school along
     * with its own class.
     */
    public class ClassClickListener implements View.OnClickListener {

        private ClassInfo classInfo;

        public ClassClickListener(ClassInfo classInfo) {
            this.classInfo = classInfo;
        }

        @Override
        public void onClick(View v) {
            // The method returns early when AppUtils.isDoubleClick() is true, so such a tap starts
            // nothing.
            if (AppUtils.isDoubleClick()) {
                return;
            }
            // Only the signup view's id is handled, and onBindViewHolder attaches this listener to
            // that view alone; any other id would fall through and do nothing.
            switch (v.getId()) {
                //报名
                case R.id.signup_text:
                    ConfirmSignupClassChargingActivity.start(context, classInfo, lesson, school);
                    break;
            }
        }
    }
}
