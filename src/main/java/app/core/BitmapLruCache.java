/*
 * Volley image cache backed by an LruCache keyed by URL that evicts the least recently used
 * bitmaps.
 */
package app.core;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}
	
	@Override
	public int sizeOf(String key, Bitmap value) {
	    // Entries are sized in bytes, so maxSize is a byte budget: a 100x100 ARGB_8888 bitmap has
	    // 400 row bytes and counts 40000.
	    return ((value.getRowBytes()) * value.getHeight());
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}

	public final String logTag = BitmapLruCache.class.getSimpleName();
}
