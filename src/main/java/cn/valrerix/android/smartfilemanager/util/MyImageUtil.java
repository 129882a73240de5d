/*
 * Bitmap helpers. They read an image's dimensions without decoding its pixels, decode images down
 * by powers of two toward a screen-dependent size, scale a bitmap by a factor, and turn any
 * drawable into a bitmap. A null or undecodable input gives null instead of a bitmap.
 */
package cn.valrerix.android.smartfilemanager.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class MyImageUtil {
	/** Images are halved while a side stays at least this size, in density-independent pixels. */
	private static final int THUMBNAIL_DP = 80;

	/**
	 * "width*height" of the image, read from its bounds alone.
	 */
	public static String getImageSize(String path) {
		BitmapFactory.Options options = bounds(path);
		return options.outWidth + "*" + options.outHeight;
	}

	private static BitmapFactory.Options bounds(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the dimensions are filled in and no pixels are decoded. An unreadable file leaves
		// the width and height unusable, which the callers check for or pass on.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/**
	 * The image decoded down to thumbnail size, or null when it can't be decoded.
	 */
	public static Bitmap getImageThumbnail(Context context, String path) {
		BitmapFactory.Options options = bounds(path);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// The target size in pixels is 80 dp times the screen density, so a density of 1.5 gives
		// 120.
		int size = (int) (THUMBNAIL_DP * context.getResources().getDisplayMetrics().density);
		int sample = 1;
		// The sample keeps doubling while either side, divided by the next sample, would still be
		// at least the target size. For 1000x600 with a target of 120, the sample goes 2, 4, 8 and
		// stops at 8 because 1000/16 = 62 and 600/16 = 37, giving about 125x75.
		while (options.outWidth / (sample * 2) >= size || options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		// The same options object is reused, so the bounds flag must be cleared or the second
		// decode would again return no pixels.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getImageThumbnail(Context context, Bitmap bitmap, float scale) {
		if (bitmap == null) {
			return null;
		}
		// Each side is at least 1 pixel: a 1x1 bitmap at 0.8 would truncate to 0 and becomes 1.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// A bitmap drawable returns its own bitmap, not a new one.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Any other drawable is drawn onto a new ARGB bitmap of its intrinsic size. A drawable
		// with no intrinsic size reports -1, which the max turns into 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
				Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
}
