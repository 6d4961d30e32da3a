package com.pelmemex.shopalerts.helpers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Prepares a photo for upload: decodes the file at one Uri, turns it upright as its EXIF
 * orientation says, scales it down and writes it as a JPEG to the file at another Uri (which may
 * be the same file).
 */
public class ImageUtils {
	private static final String TAG = "ImageUtils";
	private static final int JPEG_QUALITY = 90;

	/**
	 * The image is scaled down, never up, until it just covers width x height, so that callers
	 * can centre-crop it to exactly that size without losing detail.
	 */
	public static void scaleImage(Uri in, Uri out, int width, int height) {
		String inPath = in.getPath();
		try {
			int degrees = rotationDegrees(new ExifInterface(inPath).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
			// A quarter turn swaps the stored width and height, so sizes are compared as the
			// upright image.
			boolean turned = (degrees == 90 || degrees == 270);

			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(inPath, bounds);
			int srcW = turned ? bounds.outHeight : bounds.outWidth;
			int srcH = turned ? bounds.outWidth : bounds.outHeight;

			// Decode at the largest power-of-two reduction that still covers the target.
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 1;
			// Example: 4000x3000 with target 500x400 stops at inSampleSize 4 (1000x750), since 8
			// would give 500x375, below 400.
			while (srcW / (opts.inSampleSize * 2) >= width && srcH / (opts.inSampleSize * 2) >= height) {
				opts.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(inPath, opts);
			if (bitmap == null) {
				Log.w(TAG, "Cannot decode image " + inPath);
				return;
			}

			int w = turned ? bitmap.getHeight() : bitmap.getWidth();
			int h = turned ? bitmap.getWidth() : bitmap.getHeight();
			// Continuing the example, max(500/1000, 400/750) = 0.533 gives 533x400, which covers
			// the target. The min with 1 keeps the image from growing.
			float scale = Math.min(1f, Math.max((float) width / w, (float) height / h));
			Matrix matrix = new Matrix();
			matrix.postRotate(degrees);
			matrix.postScale(scale, scale);
			Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

			FileOutputStream fos = new FileOutputStream(out.getPath());
			try {
				result.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, fos);
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "Cannot scale image " + inPath, e);
		}
	}

	private static int rotationDegrees(int exifOrientation) {
		switch (exifOrientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: return 90;
			case ExifInterface.ORIENTATION_ROTATE_180: return 180;
			case ExifInterface.ORIENTATION_ROTATE_270: return 270;
			default: return 0;
		}
	}
}
