/*
 * Lists image folders in a RecyclerView, each with a cover, a name and a file count, and can put a
 * "take photo" tile first. Covers load through the app's ImageLoader, which returns a bitmap at
 * once or reports it later to a listener. Late results reach the right cell because each cover
 * view is tagged with its file path and looked up again by that tag. Tapping the tile asks
 * ImageCategoryActivity to take a photo. Tapping a folder opens ImageShowActivity for that
 * folder's directory.
 */
package com.norrorix.work.jiumanstore.adapter.image;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.norrorix.work.jiumanstore.R;
import com.norrorix.work.jiumanstore.a.img.ImageCategoryActivity;
import com.norrorix.work.jiumanstore.a.img.ImageShowActivity;
import com.norrorix.work.jiumanstore.bean.ImageInfo;
import com.norrorix.work.jiumanstore.utils.AppUtils;
import com.norrorix.work.jiumanstore.utils.image.ImageLoader;
import com.norrorix.work.jiumanstore.utils.image.ImageOptions;
import com.norrorix.work.jiumanstore.view.imageview.MyImageView_full;

import java.util.ArrayList;

public class ImageCategoryAdapter extends RecyclerView.Adapter {

	private Context context;
	/**
	 * One size shared by all holders. Whichever cover was measured most recently sets it, and it
	 * is passed to every load as the target size.
	 */
	private Point imageSize = new Point(0,0);
	private RecyclerView recyclerView;
	private LayoutInflater inflater;
	private DisplayImageOptions displayOptions;
	private ArrayList<ImageInfo> images = new ArrayList<>();

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((CategoryViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		return createHolder(viewGroup,position);
	}
	
	public ImageCategoryAdapter(Context mContext,RecyclerView recyclerView,ArrayList<ImageInfo> images){
		this.context= mContext;
		this.recyclerView = recyclerView;
		this.images = images;
		// The display options are built once and reused for every cover load.
		displayOptions = ImageOptions.getInstance().buildOptions(false,false,true,ImageScaleType.IN_SAMPLE_INT,0);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getItemCount() {
		return images.size();
	}

	public CategoryViewHolder createHolder(ViewGroup viewGroup, int position) {
		return new CategoryViewHolder(inflater.inflate(R.layout.item_image_category,viewGroup, false));
	}

	/**
	 * A row counts as the take-photo tile only at position 0 with zero files and an empty
	 * directory path. Any other row shows its count and loads a cover.
	 */
	public void bindHolder(CategoryViewHolder holder, int position) {
		ImageInfo item = images.get(position);
		holder.folderNameText.setText(item.mFolderName);
		// the first, empty entry is the "take photo" tile
		if(position==0&&item.mFileCounts==0&&item.mDirPath.length()==0){
			holder.folderCountText.setVisibility(View.GONE);
			holder.coverImage.setImageResource(R.mipmap.ic_take_photo);
		}else{
			holder.folderCountText.setVisibility(View.VISIBLE);
			// For example, a folder holding 12 files shows "(12)".
			holder.folderCountText.setText("(" + item.mFileCounts + ")");
			holder.coverImage.setImageResource(R.mipmap.ic_image_before_loading);
			loadCover(holder, item);
		}
		holder.container.setOnClickListener(new CategoryClickListener(position));
	}

	/**
	 * A bitmap that comes back at once is shown straight away. Otherwise the placeholder stays
	 * until onLoaded delivers the image.
	 */
	private void loadCover(CategoryViewHolder holder, ImageInfo item) {
		// The tag links this view to the file path it should show now. A recycled view gets a new
		// tag, so late results for its old path no longer find it.
		holder.coverImage.setTag(item.mFilePath);
		Bitmap bitmap = ImageLoader.getInstance().loadImage(item.mFilePath, this.imageSize, displayOptions, new ImageLoader.ImageLoadListener() {
			@Override
			public void onLoaded(Bitmap bitmap, String imageUri) {
				// The view is looked up by URI inside the RecyclerView. If no view still carries
				// that tag, or the bitmap is null, the result is dropped.
				ImageView imageView = (ImageView) recyclerView.findViewWithTag(imageUri);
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
	
	public class CategoryViewHolder extends RecyclerView.ViewHolder{
		public RelativeLayout container;
		public MyImageView_full coverImage;
		public TextView folderNameText;
		public TextView folderCountText;

		public CategoryViewHolder(View view) {
			super(view);
			container =(RelativeLayout) view.findViewById(R.id.item_view);
			coverImage = (MyImageView_full) view.findViewById(R.id.cover_img);
			// Only holders created here register this listener, and each measurement overwrites
			// the shared imageSize.
			coverImage.setOnMeasureListener(new MyImageView_full.OnMeasureListener() {
				@Override
				public void onMeasure(int width, int height) {
					imageSize.set(width, height);
				}
			});
			folderNameText = (TextView) view.findViewById(R.id.foldername_text);
			folderCountText = (TextView) view.findViewById(R.id.foldercount_text);
		}
	}
	
	private class CategoryClickListener implements View.OnClickListener{

		private int position;
		
		public CategoryClickListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(!AppUtils.isDoubleClick()){
				Intent intent = new Intent();
				ImageInfo item = images.get(position);

				if(position==0&&item.mFileCounts==0&&item.mDirPath.length()==0){
					// The photo is taken through the activity's static instance, not through the
					// adapter's context.
					ImageCategoryActivity.getInstance().takePhoto();
				}else{
					// The folder path goes to ImageShowActivity under the key "dirPath", and the
					// slide-in animation runs after startActivity.
					intent.setClass(context, ImageShowActivity.class);
					intent.putExtra("dirPath", item.mDirPath);
					context.startActivity(intent);
					AppUtils.animateLeftIn(context);
				}
			}
		}
		
	}
}
