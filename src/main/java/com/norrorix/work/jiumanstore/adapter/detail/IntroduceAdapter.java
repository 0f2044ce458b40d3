/*
 * Shows a list of introduction entries in a RecyclerView, where each row displays either a text
 * block or a single image. onCreateViewHolder and onBindViewHolder hand off to createHolder and
 * bindHolder, which inflate one shared row layout and show only the view that fits the item.
 * Images are stretched to a content width set once in the constructor (screen width less a margin
 * on each side), keep their aspect ratio and are loaded with Glide. A tap on a row goes through
 * IntroduceClickListener to the ActionListener, which receives the adapter's categoryId and the
 * row position.
 */
package com.norrorix.work.jiumanstore.adapter.detail;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.bean.IntroduceInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.listener.ActionListener;

import java.util.ArrayList;

public class IntroduceAdapter extends RecyclerView.Adapter {

	/**
	 * Scratch values that every image bind overwrites, so they carry nothing from one row to the
	 * next.
	 */
	private int imageWidth,imageHeight;
	private LayoutInflater inflater;
	private ActionListener listener;
	private RelativeLayout.LayoutParams params;
	private Context context;
	private ArrayList<IntroduceInfo> items = new ArrayList<>();
	private int categoryId;
	private Point imageSize = new Point(0,0);
	private int margin;
	private int contentWidth;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((IntroduceViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		return createHolder(viewGroup,position);
	}
	
	/**
	 * A null listener leaves the field null, so taps on rows then do nothing. The list is stored
	 * by reference, not copied.
	 */
	public IntroduceAdapter(Context context,ActionListener listener,ArrayList<IntroduceInfo> items,int categoryId){
		this.context = context;
		if(listener!=null){
			this.listener = listener;
		}
		this.items = items;
		this.categoryId = categoryId;
		inflater = LayoutInflater.from(this.context);
		// The 10dp margin is converted to pixels once, and contentWidth is derived from it. For
		// example, a 1080px screen at 3x density gives a 30px margin and a content width of 1080 -
		// 60 = 1020.
		margin = AppUtils.dpToPx(context,10);
		contentWidth = AppUtils.getScreenWidth(context) - margin*2;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public IntroduceViewHolder createHolder(ViewGroup viewGroup, int position) {
		return new IntroduceViewHolder(inflater.inflate(R.layout.item_introduce_preview, viewGroup, false));
	}

	public void bindHolder(IntroduceViewHolder holder, int position) {

		// Chooses text or image from mIsImage, and sizes the image from its stored mImgWidth and
		// mImgHeight before any pixels arrive.
		IntroduceInfo item = items.get(position);
		if (!item.mIsImage) {
			holder.contentText.setVisibility(View.VISIBLE);
			holder.contentImage.setVisibility(View.GONE);
			holder.contentText.setText(item.mContent);
			// A recycled holder may still carry the fixed size from an earlier image row, so text
			// rows reset the hidden image to wrap_content.
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			holder.contentImage.setLayoutParams(params);
		} else {
			holder.contentText.setVisibility(View.GONE);
			holder.contentImage.setVisibility(View.VISIBLE);

			// mImgWidth is the divisor below, so a zero width must take this branch to avoid
			// dividing by zero.
			if (item.mImageMd5Path == null || item.mImageMd5Path.isEmpty() || item.mImgWidth == 0) {
				Log.d("www.store.example", "3333   " + item.mImagePath);
				// With no md5 path, or no width to scale by, the image gets a 0x0 layout, so it
				// takes no space.
				imageSize.set(0, 0);
				params = new RelativeLayout.LayoutParams(0, 0);
				holder.contentImage.setLayoutParams(params);
			} else {
				// scale the image to the content width, keeping its aspect ratio
				imageWidth = contentWidth;
				// Integer arithmetic. For example, a 1020 width with a 800x600 image gives
				// 1020*600/800 = 765.
				imageHeight = imageWidth *item.mImgHeight/item.mImgWidth;
				params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
				// The image is centred horizontally and also given the same left margin used in
				// the content width.
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				params.leftMargin = margin;
				holder.contentImage.setLayoutParams(params);
				// A thumbnail at one tenth of the size is drawn first, and DiskCacheStrategy.ALL
				// keeps both the source and the resized result on disk.
				Glide.with(context).load(item.mImagePath)
						.thumbnail(0.1f)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(holder.contentImage) ;
			}
		}
		// A new listener is attached on each bind, so it records the position this holder was
		// bound to.
		holder.container.setOnClickListener(new IntroduceClickListener(position));
	}

	public class IntroduceViewHolder extends RecyclerView.ViewHolder {
		private RelativeLayout container;
		public ImageView contentImage;
		public TextView contentText;
		
		public IntroduceViewHolder(View view) {
			super(view);
			container = (RelativeLayout) view.findViewById(R.id.item_view);
			contentImage = (ImageView) view.findViewById(R.id.content_img);
			contentText = (TextView) view.findViewById(R.id.content_text);
		}
	}
	
	public class IntroduceClickListener implements View.OnClickListener{

		private int position;
		
		public IntroduceClickListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Taps that AppUtils.isDoubleClick reports as repeats are ignored. Only the row
			// container reaches the callback, and only when a listener was given.
			if(!AppUtils.isDoubleClick()){
				switch (v.getId()) {
				case R.id.item_view:
					if(listener!=null){
						listener.onAction(categoryId, position);
					}
					break;

				default:
					break;
				}
			}
		}
	}
}
