/*
 * Fills a sticky-header image grid, where each cell is a photo that can be selected and each
 * header shows a date and weekday. switchType is read once from DiyInfo and sets the selection
 * style used by both getView and onItemClicked. In multiple choice, membership in DiyInfo is drawn
 * onto each item. In single choice, one selectedImage is compared by file path. No choice hides
 * the chooser. Images load through the app's ImageLoader and are matched to cells by a file-path
 * tag. A click updates the selection state and then calls notifyDataSetChanged, so every visible
 * cell redraws its overlay.
 */
package com.norrorix.work.jiumanstore.adapter.image;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.img.UserClipActivity;
import com.norrorix.work.jiumanstore.bean.DiyInfo;
import com.norrorix.work.jiumanstore.bean.ImageInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.DateUtil;
import com.norrorix.work.jiumanstore.utils.image.ImageOptions;
import com.norrorix.work.jiumanstore.utils.listener.ImageSelectListener;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.norrorix.work.jiumanstore.view.imageview.MyImageView_full;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

	/**
	 * The current single-choice selection, or null when nothing is chosen. It is public, so
	 * callers can read it or set it before the grid draws.
	 */
	public ImageInfo selectedImage;

	/**
	 * Read only once, in the constructor, so the selection style stays fixed for this adapter's
	 * lifetime.
	 */
	private int switchType;
	private Context context;
	private GridView gridView;
	private ImageSelectListener listener;
	/**
	 * One target size shared by every cell, set from the most recent cell measurement and passed
	 * to each load.
	 */
	private Point imageSize = new Point(0,0);
	private LayoutInflater inflater;
	private DisplayImageOptions displayOptions;
	private ArrayList<ImageInfo> images = new ArrayList<>();

	public ImageGridAdapter(Context mContext,ImageSelectListener listener,GridView gridView,ArrayList<ImageInfo> images,String dirName) {
		this.context = mContext;
		this.listener = listener;
		this.gridView = gridView;
		// The grid pauses the Universal Image Loader singleton while it scrolls and while it
		// flings.
		this.gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		this.images = images;
		switchType = DiyInfo.getmSwitchType(context);
		displayOptions = ImageOptions.getInstance().buildOptions(false,false,true, ImageScaleType.IN_SAMPLE_INT,0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are just positions, so they are not stable when the list changes.
		return position;
	}

	/**
	 * The sticky-header library gives adjacent items that return the same id one shared header.
	 * Here the id is the item's mSection.
	 */
	@Override
	public long getHeaderId(int position) {
		ImageInfo item = images.get(position);
		return item.mSection;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Uses the usual holder pattern. A new cell is inflated and its views are stored in its
		// tag, and a recycled cell gets those views back from the tag.
		ImageItemHolder holder;
		ImageInfo item = images.get(position);
		if (convertView == null){
			holder = new ImageItemHolder();
			convertView = inflater.inflate(R.layout.item_image_show,parent, false);
			holder.container = (FrameLayout) convertView.findViewById(R.id.item_view);
			holder.coverImage = (MyImageView_full) convertView.findViewById(R.id.cover_img);
			// Only newly inflated cells register the measure listener. Each call overwrites the
			// shared imageSize.
			holder.coverImage.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
				@Override
				public void onMeasure(int width, int height) {
					imageSize.set(width, height);
				}
			});
			holder.chooseImage = (ImageView) convertView.findViewById(R.id.choose_img);
			holder.chooseView = (RelativeLayout) convertView.findViewById(R.id.choose_view);
			convertView.setTag(holder);
		}else{
			holder = (ImageItemHolder)convertView.getTag();
		}
		
		// above 90: multiple choice, below 50: no choice, otherwise single choice
		if(switchType > DiyInfo.CHOOSE_IMG_LINE_LIST){
			// The choice state from DiyInfo is copied into mIsChoose, which onItemClicked later
			// reads to decide whether to add or remove the image.
			if(DiyInfo.isExist(item)){
				item.mIsChoose = 1;
				holder.chooseImage.setImageResource(R.mipmap.ic_true_transparent);
				holder.coverImage.setColorFilter(Color.parseColor("#77000000"));
			}else{
				item.mIsChoose = 0;
				holder.chooseImage.setImageResource(R.mipmap.ic_null);
				holder.coverImage.setColorFilter(null);
			}
		}else if(switchType < DiyInfo.CHOOSE_IMG_LINE_ONE){
			holder.chooseView.setVisibility(View.GONE);
		}else{
			// Single choice matches images by mFilePath, which must not be null.
			if(selectedImage==null){
				holder.chooseImage.setImageResource(R.mipmap.ic_null);
				holder.coverImage.setColorFilter(null);
			}else{
				if(item.mFilePath.equals(selectedImage.mFilePath)){
					holder.chooseImage.setImageResource(R.mipmap.ic_true_transparent);
					// A semi-transparent black color filter darkens a selected cover.
					// onItemClicked treats this filter as the selection marker.
					holder.coverImage.setColorFilter(Color.parseColor("#77000000"));
				}else{
					holder.chooseImage.setImageResource(R.mipmap.ic_null);
					holder.coverImage.setColorFilter(null);
				}
			}
		}
		loadImage(holder,item);
		// A fresh listener is attached every time, because a recycled cell may now show a
		// different item.
		holder.container.setOnClickListener(new ImageClickListener(holder,item));
		return convertView;
	}

	private void loadImage(ImageItemHolder holder, ImageInfo item) {
		// The tag is the file path, which lets the late callback find this cell again only while
		// it still shows this image.
		holder.coverImage.setTag(item.mFilePath);

		Bitmap bitmap = com.norrorix.work.jiumanstore.utils.image.ImageLoader.getInstance().loadImage(item.mFilePath, this.imageSize, displayOptions, new com.norrorix.work.jiumanstore.utils.image.ImageLoader.ImageLoadListener() {
			@Override
			public void onLoaded(Bitmap bitmap, String imageUri) {
				// The view is looked up by tag within the grid. A null bitmap, or a cell already
				// rebound to another path, leaves the cell as it is.
				ImageView imageView = (ImageView) gridView.findViewWithTag(imageUri);
				if (bitmap != null && imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		});
		if (bitmap != null) {
			holder.coverImage.setImageBitmap(bitmap);
		} else {
			holder.coverImage.setImageResource(R.mipmap.ic_image_before_loading);
		}

	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ImageHeaderHolder holder;
		ImageInfo item = images.get(position);
		if (convertView == null){
			holder = new ImageHeaderHolder();
			convertView = inflater.inflate(R.layout.header_item_image_show,parent, false);
			holder.timeText = (TextView) convertView.findViewById(R.id.time_text);
			holder.weekText = (TextView) convertView.findViewById(R.id.week_text);
			convertView.setTag(holder);
		}else{
			holder = (ImageHeaderHolder)convertView.getTag();
		}
		HashMap<String, String> dateInfo = DateUtil.getDateInfo(item.mLastModified);
		holder.timeText.setText(dateInfo.get("date"));
		holder.weekText.setText(dateInfo.get("week"));
		return convertView;
	}

	public class ImageItemHolder{
		public FrameLayout container;
		public MyImageView_full coverImage;
		public ImageView chooseImage;
		public RelativeLayout chooseView;
	}

	public class ImageHeaderHolder{
		public TextView timeText;
		public TextView weekText;
	}

	/**
	 * Holds the holder and item from the bind that created it, and passes taps on the cell
	 * container to onItemClicked after the double-click filter.
	 */
	private class ImageClickListener implements View.OnClickListener{

		private ImageInfo info;
		private ImageItemHolder holder;
		
		public ImageClickListener(ImageItemHolder holder,ImageInfo info) {
			this.holder = holder;
			this.info = info;
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if(!AppUtils.isDoubleClick()){
				switch (v.getId()) {
				case R.id.item_view:
					onItemClicked(holder,info);
					break;
				default:
					break;
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void onItemClicked(ImageItemHolder holder,ImageInfo item) {
		switch (switchType) {
			// clip the picked photo
			case DiyInfo.CHOOSE_USER_COVER_IMG:
				UserClipActivity.start(context, item.mFilePath);
				break;

			// single choice: toggle the selected image
			case DiyInfo.Add_INTRODUCE_IMG:
			case DiyInfo.Add_PICTURE_FRAGMENT_IMG:
			case DiyInfo.Add_HomeWork_Create_Topic:
			case DiyInfo.Add_HomeWork_Create_Answer:
			case DiyInfo.Add_HomeWork_Edit:
				// A cover with no color filter is not yet selected, so the tap selects it.
				// Otherwise the tap clears the selection. For example, tapping the selected image
				// twice leaves selectedImage null.
				if(holder.coverImage.getColorFilter()==null){
					selectedImage = item;
				}else{
					selectedImage = null;
				}
				// The listener must not be null for these modes. It receives null when the
				// selection was cleared.
				listener.onImageSelected(selectedImage);
				// Redrawing every cell removes the overlay from the previously selected image.
				notifyDataSetChanged();
				break;

			// multiple choice: add or remove the image
			case DiyInfo.CHOOSE_TEACHER_CERTIFICATE:
				// mIsChoose was set from DiyInfo on the last getView, so each tap switches the
				// image's membership in DiyInfo's list.
				if(item.mIsChoose==1){
					DiyInfo.deleteImage(item);
				}else{
					DiyInfo.addImage(item);
				}
				notifyDataSetChanged();
				break;

			default:
				break;
		}
	}
}
