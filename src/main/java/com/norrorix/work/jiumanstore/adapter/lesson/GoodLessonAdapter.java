/*
 * Binds a list of LessonInfo entries into cards that show the name, the participant count, the
 * price and a cover image loaded with Glide. The constructor works out one cover size from the
 * screen width, and each holder applies it to its cover container. onBindViewHolder fills the
 * views and makes a tap on the card open LessonDetailsActivity for that lesson. The list given to
 * the constructor is kept by reference, not copied.
 */
package com.norrorix.work.jiumanstore.adapter.lesson;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.lesson.LessonDetailsActivity;
import com.norrorix.work.jiumanstore.bean.LessonInfo;
import com.norrorix.work.jiumanstore.utils.AppConfig;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.view.imageview.GlideRoundTransform;

import java.util.ArrayList;

public class GoodLessonAdapter extends RecyclerView.Adapter<GoodLessonAdapter.GoodLessonHolder> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<LessonInfo> lessons = new ArrayList<>();
    private int itemSize;

    //封面布局参数
    private RelativeLayout.LayoutParams coverLayoutParams;

    public GoodLessonAdapter(Context context, ArrayList<LessonInfo> lessons) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.lessons = lessons;
        //itemsize
        itemSize = (AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 20)) / 2;
        // itemSize is half the screen width after 20dp is taken off. On a 1080px screen where 20dp
        // is 60px, this gives (1080 - 60) / 2 = 510px, so the cover is 510 x 340, a 3:2 ratio.
        coverLayoutParams = new RelativeLayout.LayoutParams(itemSize, itemSize * 2 / 3);
    }

    @Override
    public int getItemCount() {
        return lessons.size();
    }

    @Override
    public GoodLessonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GoodLessonHolder(inflater.inflate(R.layout.item_homepager_good_lesson, parent, false));
    }

    @Override
    public void onBindViewHolder(GoodLessonHolder holder, int position) {
        final LessonInfo lesson = lessons.get(position);
        //名称
        holder.nameText.setText(lesson.mLessonName);
        //参与人数
        holder.viewCountText.setText(lesson.mViewCounts + "人参与");

        // Both branches set the old price visibility because holders are recycled and can still
        // carry a previous lesson's state. A unit price equal to the string "0" shows as free.
        // With showPrice off, every lesson shows as free.
        if (AppConfig.showPrice) {
            if (lesson.mOrderClassUnitPrice.equals("0")) {
                holder.oldPriceText.setVisibility(View.GONE);
                holder.priceText.setText("免费");
            } else {
                holder.oldPriceText.setVisibility(View.VISIBLE);
                holder.priceText.setText(lesson.mOrderClassUnitPrice);
            }
        } else {
            holder.oldPriceText.setVisibility(View.GONE);
            holder.priceText.setText("免费");
        }

        //封面
        Glide.with(context).load(lesson.mSmallFaceImgPath).into(holder.coverImage);
        //跳转详情页面
        holder.itemView.setOnClickListener(v -> {
            // lesson is final, so this listener captures the item bound at this position; the next
            // bind replaces it.
            LessonDetailsActivity.start(context, lesson);
        });
    }


    /**
     * This is a non-static inner class so the holder can read the adapter's coverLayoutParams.
     */
    public class GoodLessonHolder extends RecyclerView.ViewHolder {

        /**
         * This field hides ViewHolder.itemView, so holder.itemView through this type means the
         * R.id.item_view layout, and that is where the click listener goes.
         */
        public RelativeLayout itemView;
        public RelativeLayout coverView;
        private GlideRoundTransform coverImage;
        public TextView nameText;
        public TextView viewCountText;
        public TextView priceText;
        public TextView oldPriceText;

        public GoodLessonHolder(View convertView) {
            super(convertView);
            itemView = (RelativeLayout) convertView.findViewById(R.id.item_view);
            // One LayoutParams instance is assigned to every holder's cover container, so all
            // covers share a single size.
            coverView = (RelativeLayout) convertView.findViewById(R.id.cover_view);
            //大小
            coverView.setLayoutParams(coverLayoutParams);
            coverImage = (GlideRoundTransform) convertView.findViewById(R.id.cover_img);
            nameText = (TextView) convertView.findViewById(R.id.name_text);
            viewCountText = (TextView) convertView.findViewById(R.id.viewcount_text);
            priceText = (TextView) convertView.findViewById(R.id.price_text);
            oldPriceText = (TextView) convertView.findViewById(R.id.oldprice_text);
        }
    }
}
