/*
 * Loads local image files as bitmaps and keeps them in an in-memory LRU cache. loadImage returns a
 * cached bitmap at once; otherwise it returns null and decodes the file on one background thread
 * through Universal Image Loader. The result goes back through a Handler to the listener on the
 * thread that called loadImage, and is then cached. loadImage must be called on a thread with a
 * Looper, usually the main thread, because it creates the Handler on the calling thread.
 */
package com.norrorix.work.jiumanstore.utils.image;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	
    private static ImageLoader instance = new ImageLoader();
    private LruCache<String, Bitmap> memoryCache;
    /**
     * One worker thread runs the requests one at a time, in the order they arrive.
     */
    private ExecutorService threadPool = Executors.newFixedThreadPool(1);  
    
    
    private ImageLoader() {
    	int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);
		// Sizes are counted in KB, so the cache is a quarter of the heap: a 256 MB heap gives
		// 262144 KB and a 65536 KB cache.
		int cacheSize = maxMemory / 4;
		memoryCache = new LruCache<String, Bitmap>(cacheSize){
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
    }
    
	public static ImageLoader getInstance(){
		return instance;
	}
	
	public Bitmap loadImage(final String uri, final Point point, final DisplayImageOptions options,
			final ImageLoadListener listener){
		Bitmap bm = this.getCachedBitmap(uri);
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The listener is called only after a background load succeeds; a cache hit is
				// returned directly, and a failed load never calls it.
				listener.onLoaded((Bitmap)msg.obj, uri);
			}
		};
		if(bm == null){
			threadPool.execute(new Runnable() {
				
				@Override
				public void run() {
					// The decode target is the requested size divided by 1.3 and truncated, so
					// 1080x1920 becomes 830x1476.
					ImageSize size = new ImageSize((int)(point.x / 1.3), (int)(point.y / 1.3));
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(com.nostra13.universalimageloader.core.download.ImageDownloader.Scheme.FILE.wrap(uri), size, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if(loadedImage != null){
								Message message = handler.obtainMessage();
								message.obj = loadedImage;
								handler.sendMessage(message);
								ImageLoader.this.cacheBitmap(uri, loadedImage);
							}
						}
					});
				}
			});
		}
		return bm;
	}
	
	/**
	 * 缓存Bitmap至内存
	 * @param key
	 * @param value
	 */
    public void cacheBitmap(String key, Bitmap value) {
    	// The first bitmap stored for a key wins; later values for the same key and null values
    	// are ignored.
    	if(this.getCachedBitmap(key) == null && value != null) {
    		memoryCache.put(key, value);
        }
    }
    
    /**
     * 获取内存中的Bitmap
     * @param key
     * @return
     */
    public Bitmap getCachedBitmap(String key) {
        return memoryCache.get(key);
    }
    
    /**
     * 清除缓存
     */
	public void clearCache() {
		memoryCache.evictAll();
	}
    
	public interface ImageLoadListener{
		public void onLoaded(Bitmap loadedImage, String imageUrl);
	}

}
