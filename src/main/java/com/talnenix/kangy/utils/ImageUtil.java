/*
 * Bitmap helpers: decode from resources or files, downsample large files toward a target size,
 * read the EXIF rotation, rotate, and make center-cropped thumbnails of images and videos.
 */
package com.talnenix.kangy.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.IOException;

public class ImageUtil {

	public static Bitmap getBitmap(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	public static Bitmap getBitmapFromFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 按目标宽高取样解码，避免大图占用过多内存 */
	public static Bitmap getBitmapFromFile(String path, int width, int height, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		if (width > 0 && height > 0) {
			// The sample doubles while the halved image still covers the target on both sides. For
			// example, a 4000x3000 file with a 1000x700 target goes 1, 2, 4 (1000x750) and stops,
			// because 500 is below 1000. A target of zero or less keeps sample 1.
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, options);
	}

	/** 照片 EXIF 中的旋转角度：0、90、180 或 270 */
	public static int getExifOrientation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any other orientation value, a missing tag or a read error gives 0.
		return 0;
	}

	/** 角度为 0 或旋转失败时返回原图 */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix m = new Matrix();
		// The matrix rotates about the center. createBitmap sizes the result to fit the rotated
		// bounds, so 90 and 270 swap width and height.
		m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		try {
			return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
		} catch (OutOfMemoryError e) {
			return bitmap;
		}
	}

	public static Bitmap getImageThumbnail(String path, int width, int height) {
		Bitmap bitmap = getBitmapFromFile(path, width, height, Bitmap.Config.RGB_565);
		if (bitmap == null) {
			return null;
		}
		// Scales and crops to exactly width by height. OPTIONS_RECYCLE_INPUT lets it free the
		// decoded source once it has made a new bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	public static Bitmap getVideoThumbnail(String path, int width, int height) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
