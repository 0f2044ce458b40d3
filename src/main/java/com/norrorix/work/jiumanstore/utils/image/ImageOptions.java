/*
 * Builds Universal Image Loader display options from the caller's choice of caching, view reset,
 * scale type and delay. It is reached through a lazily created shared instance.
 */
package com.norrorix.work.jiumanstore.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions {
	
	public static ImageOptions instance;
	
	public static ImageOptions getInstance(){
		if(instance == null){
			instance = new ImageOptions();
		}
		return instance;
	}
	
	/**
	 * Every option set built here decodes to RGB_565 and gets a new default BitmapFactory.Options.
	 */
	public DisplayImageOptions buildOptions(boolean cacheInMemory, boolean cacheOnDisc, boolean resetViewBeforeLoading, 
			ImageScaleType scaleType, int delayInMillis){
		return new DisplayImageOptions.Builder()
        .cacheInMemory(cacheInMemory)
        .cacheOnDisk(cacheOnDisc)
        .delayBeforeLoading(delayInMillis)
        .decodingOptions(new BitmapFactory.Options())
        .resetViewBeforeLoading(resetViewBeforeLoading)
        .imageScaleType(scaleType)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		
	}

}
