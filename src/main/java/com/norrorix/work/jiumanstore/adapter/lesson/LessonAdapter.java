/*
 * Binds LessonInfo entries into list rows with a title, a type tag, a participant count, a hot
 * marker, pricing, and a Glide cover that uses a placeholder. Each row is treated either as a
 * regular paid lesson or as an audition lesson. That choice decides which of the price,
 * free-price, old-price, type-text and type-image views are visible. A tap on the row opens
 * LessonDetailsActivity with the bound lesson. The holder strikes through the old price once when
 * it is created, and the style stays on every reuse.
 */
package com.norrorix.work.jiumanstore.adapter.lesson;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.lesson.LessonDetailsActivity;
import com.norrorix.work.jiumanstore.bean.LessonInfo;
import com.norrorix.work.jiumanstore.utils.AppConfig;
import com.norrorix.work.jiumanstore.view.imageview.MyImageView_full;

import java.util.ArrayList;

public class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.LessonHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<LessonInfo> lessons = new ArrayList<>();

    public LessonAdapter(Context context, ArrayList<LessonInfo> lessonInfos) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.lessons = lessonInfos;
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    @Override
    public LessonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LessonHolder(inflater.inflate(R.layout.item_fragment_homepager_lesson, parent, false));
    }

    @Override
    public void onBindViewHolder(LessonHolder holder, int position) {
        final LessonInfo lesson = lessons.get(position);
        holder.titleText.setText(lesson.mLessonName);
        // The type name is wrapped in hash marks, so "Art" becomes "# Art #".
        holder.typeText.setText("# " + lesson.mTypeName + " #");
        holder.numText.setText(lesson.mViewCounts + "人参与");

        // The test is strictly greater than 100: 100 participants hides the hot marker and 101
        // shows it.
        if (lesson.mViewCounts > 100) {
            holder.hotImage.setVisibility(View.VISIBLE);
        } else {
            holder.hotImage.setVisibility(View.GONE);
        }
        // A row is regular only when it has no demo classes and its minimum price is not the
        // string "0". Zero demo classes with a minimum of "0" still goes to the audition branch,
        // as does any lesson with one or more demo classes. Each branch sets every price-related
        // view so a recycled holder drops the other branch's state.
        if (lesson.mDemoClassNums <= 0 && !lesson.mOrderClassMinPrice.equals("0")) {
            //正常课程
            holder.lessonTypeText.setVisibility(View.GONE);
            holder.freePriceText.setVisibility(View.GONE);
            holder.oldPriceText.setVisibility(View.GONE);
            holder.priceText.setVisibility(View.VISIBLE);
            holder.unitPriceText.setVisibility(View.VISIBLE);
            // Regular rows display the unit price, not the minimum price used in the test above.
            holder.priceText.setText(lesson.mOrderClassUnitPrice);
            holder.typeImage.setVisibility(View.GONE);
        } else {
            //试听课
            if (AppConfig.showPrice) {
                holder.oldPriceText.setVisibility(View.VISIBLE);
            } else {
                holder.oldPriceText.setVisibility(View.GONE);
            }
            holder.typeImage.setVisibility(View.VISIBLE);
            holder.typeImage.setImageResource(R.mipmap.ic_lessontype_red);
            holder.lessonTypeText.setText(R.string.jm_lesson_audition_str);
            holder.lessonTypeText.setVisibility(View.VISIBLE);
            holder.priceText.setVisibility(View.GONE);
            holder.unitPriceText.setVisibility(View.GONE);
            holder.freePriceText.setVisibility(View.VISIBLE);
            // The struck-through old price shows the demo unit price with a per-hour suffix, so 50
            // becomes "50元/时". The text is set whether or not showPrice made it visible.
            holder.oldPriceText.setText(lesson.mDemoClassUnitPrice + "元/时");
        }

        //封面
        Glide.with(context).load(lesson.mSmallFaceImgPath).placeholder(R.mipmap.ic_lesson_normal_background).into(holder.coverImage);

        // A new listener replaces the old one on each bind, capturing the lesson at this position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LessonDetailsActivity.start(context, lesson);
            }
        });
    }

    public class LessonHolder extends RecyclerView.ViewHolder {

        /**
         * This field hides ViewHolder.itemView, so the click listener is attached to the
         * R.id.item_view LinearLayout.
         */
        public LinearLayout itemView;
        public MyImageView_full coverImage;
        public TextView typeText;
        public TextView titleText;
        public TextView numText;
        public TextView lessonTypeText;
        public TextView priceText;
        public TextView unitPriceText;
        public TextView freePriceText;
        public TextView oldPriceText;
        public ImageView typeImage;
        public ImageView hotImage;

        public LessonHolder(View convertView) {
            super(convertView);
            itemView = (LinearLayout) convertView.findViewById(R.id.item_view);
            coverImage = (MyImageView_full) convertView.findViewById(R.id.cover_img);
            typeText = (TextView) convertView.findViewById(R.id.type_text);
            titleText = (TextView) convertView.findViewById(R.id.title_text);
            numText = (TextView) convertView.findViewById(R.id.num_text);
            priceText = (TextView) convertView.findViewById(R.id.price_text);
            lessonTypeText = (TextView) convertView.findViewById(R.id.lessontype_text);
            typeImage = (ImageView) convertView.findViewById(R.id.type_image);
            freePriceText = (TextView) convertView.findViewById(R.id.freeprice_text);
            unitPriceText = (TextView) convertView.findViewById(R.id.unitprice_text);
            hotImage = (ImageView) convertView.findViewById(R.id.hot_img);
            oldPriceText = (TextView) convertView.findViewById(R.id.oldprice_text);
            // setFlags replaces all paint flags with only the strike-through flag, which is why
            // anti-aliasing is turned back on in the next line.
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceText.getPaint().setAntiAlias(true);//抗锯齿
        }
    }
}
