package com.norrorix.work.jiumanstore.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.c.a.b.a.d;
import com.c.a.b.c_2;

public class ImageOptions {
	
	public static ImageOptions instance;
	
	/**
	 * Lazy and not synchronized, so it is meant for single-thread use.
	 */
	public static ImageOptions getInstance(){
		if(instance == null){
			instance = new ImageOptions();
		}
		return instance;
	}
	
	public c_2 buildOptions(boolean cacheInMemory, boolean cacheOnDisc, boolean resetViewBeforeLoading, 
			d scaleType, int delayInMillis){
		// RGB_565 uses 2 bytes per pixel instead of 4, halving the memory each decoded image
		// takes.
		return new c_2.a_2()
        .a(cacheInMemory)
        .b(cacheOnDisc)
        .a(delayInMillis)
        .a(new BitmapFactory.Options())
        .c(resetViewBeforeLoading)
        .a(scaleType)
        .a(Bitmap.Config.RGB_565)
        .a();
		
	}

}
