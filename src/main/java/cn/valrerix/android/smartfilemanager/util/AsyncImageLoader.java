package cn.valrerix.android.smartfilemanager.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Thumbnail cache by path, filled by the image screen's loader thread and read by its adapter.
 */
public class AsyncImageLoader {
	private Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	public AsyncImageLoader(Context context) {
	}

	public Map<String, SoftReference<Drawable>> getImageCache() {
		return imageCache;
	}

	/**
	 * The cached drawable, or null when none was stored or the collector cleared it.
	 */
	public Drawable loadDrawable(String path) {
		SoftReference<Drawable> reference = imageCache.get(path);
		return reference == null ? null : reference.get();
	}
}
