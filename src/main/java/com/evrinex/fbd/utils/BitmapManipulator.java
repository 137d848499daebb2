package com.evrinex.fbd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

/**
 * Decodes pictures from files, downsampled so that they fit into memory
 *
 */
public class BitmapManipulator {

	/** largest side of a decoded picture, in pixels */
	private static final int MAX_SIDE = 2048;

	public static BitmapFactory.Options bitmapQualityOptions()
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		return opts;
	}

	/**
	 * @return the decoded picture, or null when the file cannot be decoded
	 */
	public static Bitmap DecodeFromFileName(String path)
	{
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);

		int sampleSize = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_SIDE)
			sampleSize *= 2;

		return DecodeFromFileName(path, sampleSize);
	}

	public static Bitmap DecodeFromFileName(String path, int sampleSize)
	{
		BitmapFactory.Options opts = bitmapQualityOptions();
		opts.inSampleSize = sampleSize;
		try {
			return BitmapFactory.decodeFile(path, opts);
		} catch (OutOfMemoryError e) {
			Log.e("FBDLOG", "BitmapManipulator::DecodeFromFileName out of memory: " + path);
			return null;
		}
	}
}
