package app.core;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.b_2 {
	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	
	@Override
	public int sizeOf(String key, Bitmap value) {
	    return ((value.getRowBytes()) * value.getHeight());
	}

	public final String logTag = BitmapLruCache.class.getSimpleName();
}
