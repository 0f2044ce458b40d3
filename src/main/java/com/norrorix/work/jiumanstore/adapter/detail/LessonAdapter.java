/*
 * Fills a two-column grid of lesson cards that show a cover, name, participant count and price.
 * Each card's width and cover height come from the screen width worked out once in the
 * constructor, and every holder applies them when it is created. bindHolder picks one of two price
 * displays: a free label in blue with an optional struck-through demo price, or a red price with a
 * struck-through total shown only when the lesson has discounts. Tapping a card opens the lesson's
 * detail screen for the bound LessonInfo.
 */
package com.norrorix.work.jiumanstore.adapter.detail;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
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
import com.norrorix.work.jiumanstore.utils.AppUtils;

import java.util.ArrayList;

public class LessonAdapter extends RecyclerView.Adapter {

	private int margin;
	private int itemWidth;
	private LayoutInflater inflater;
	/**
	 * Shared fields that are rebuilt inside every LessonViewHolder constructor, so each holder
	 * gets its own params objects.
	 */
	private LinearLayout.LayoutParams itemParams, imageParams;
	private Context context;
	private RecyclerView recyclerView;
	private ArrayList<LessonInfo> lessons = new ArrayList<>();

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((LessonViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		return createHolder(viewGroup,position);
	}
	
	public LessonAdapter(Context mContext,RecyclerView recyclerView,ArrayList<LessonInfo> lessons){
		this.context= mContext;
		this.recyclerView = recyclerView;
		this.lessons = lessons;
		inflater = LayoutInflater.from(this.context);
		margin = AppUtils.dpToPx(context,10);
		// two columns with a margin on each side and between them
		itemWidth = (AppUtils.getScreenWidth(this.context) - margin*3)/2;
	}

	@Override
	public int getItemCount() {
		return lessons.size();
	}

	public LessonViewHolder createHolder(ViewGroup viewGroup, int position) {
		return new LessonViewHolder(inflater.inflate(R.layout.item_lesson_details_hot_lessons, viewGroup, false));
	}

	/**
	 * Loads the cover with a placeholder, fills in the text fields and then sets the price
	 * display.
	 */
	public void bindHolder(LessonViewHolder holder, int position) {
		LessonInfo item = lessons.get(position);
        Glide.with(context).load(item.mFaceImgPath)
                .placeholder(R.mipmap.ic_lesson_normal_background)
                .into(holder.coverImage);
		holder.nameText.setText(item.mLessonName);
		holder.countText.setText(item.mViewCounts+"人参与");
		holder.priceText.setText(item.mOrderClassMinPrice);
		
		// The lesson counts as free when it has demo classes or its minimum price is the string
		// "0". mOrderClassMinPrice must not be null, because equals is called on it.
		if(item.mDemoClassNums>0 ||item.mOrderClassMinPrice.equals("0")){
			// In the free case, the global AppConfig.showOldPrice flag alone decides whether the
			// demo total is shown.
			if(AppConfig.showOldPrice){
				holder.oldPriceText.setVisibility(View.VISIBLE);
			}else{
				holder.oldPriceText.setVisibility(View.INVISIBLE);
			}
			holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_blue));
			holder.priceText.setText("免费");
			holder.oldPriceText.setText(item.mDemoClassTotalPrice+"元");
			
		}else{
			holder.priceText.setTextColor(ContextCompat.getColor(context, R.color.color_tv_red));
			holder.priceText.setText(item.mOrderClassMinPrice+"元");
			holder.oldPriceText.setText(item.mOrderClassTotalPrice+"元");
			// A paid lesson shows its struck-through total only when mDisCounts is positive.
			// INVISIBLE keeps the view's space, so cards stay the same height.
			if(item.mDisCounts>0){
				holder.oldPriceText.setVisibility(View.VISIBLE);
			}else{
				holder.oldPriceText.setVisibility(View.INVISIBLE);
			}
		}
			
		// The listener holds the LessonInfo itself instead of a position, so the tap opens the
		// lesson that was bound to this card.
		holder.container.setOnClickListener(new LessonClickListener(item));
	}
	
	public class LessonViewHolder extends RecyclerView.ViewHolder{
		public LinearLayout container;
		public ImageView coverImage;
		public TextView nameText;
		public TextView priceText;
		public TextView oldPriceText;
		public TextView countText;
		
		public LessonViewHolder(View view) {
			super(view);
			container = (LinearLayout) view.findViewById(R.id.item_view);
			coverImage = (ImageView) view.findViewById(R.id.cover_img);
			nameText = (TextView) view.findViewById(R.id.name_text);
			priceText = (TextView) view.findViewById(R.id.price_text);
			oldPriceText = (TextView) view.findViewById(R.id.oldprice_text);
			countText = (TextView) view.findViewById(R.id.count_text);
			// setFlags replaces every paint flag with strike-through alone, so anti-aliasing has
			// to be turned back on afterwards.
			oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			oldPriceText.getPaint().setAntiAlias(true);
			// Each card gets a left margin. Together with the right margin this makes the three
			// margins that were subtracted when itemWidth was computed.
			itemParams = new LinearLayout.LayoutParams(itemWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
			itemParams.leftMargin = margin;
			container.setLayoutParams(itemParams);
			// The cover height is two thirds of the card width, for example 2 * 495 / 3 = 330px.
			imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,2*itemWidth/3);
			coverImage.setLayoutParams(imageParams);
		}
	}
	
	public class LessonClickListener implements View.OnClickListener{

		private LessonInfo lesson;
		
		public LessonClickListener(LessonInfo info){
			this.lesson = info;
		}

		@Override
		public void onClick(View v) {
			if(!AppUtils.isDoubleClick()){
				switch (v.getId()) {
				case R.id.item_view:
					LessonDetailsActivity.start(context, lesson);
					break;
				default:
					break;
				}
			}
		}
	}
}
