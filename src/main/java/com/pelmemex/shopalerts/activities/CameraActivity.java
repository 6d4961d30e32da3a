/*
 * Captures one photo with the device camera, shows a dimmed mask outside a framing rectangle, and
 * returns the picture to the caller as a JPEG file. Intent extras set the framing size (800x600 by
 * default), a label, the output Uri, an optional thumbnail size, the JPEG quality and whether a
 * review screen appears. onResume opens the camera and onPause releases it, while the surface
 * callback attaches the preview whenever a surface is created or resized; hasSurface tracks
 * whether one exists. A shutter press decodes, rotates, crops and scales the picture on a
 * background task into the shared bitmap field, which saveImageAndFinish then writes out before
 * setting RESULT_OK.
 */
package com.pelmemex.shopalerts.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.hardware.Camera;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraActivity extends BaseActivity {

	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_OUTPUT = MediaStore.EXTRA_OUTPUT;
	public static final String EXTRA_IMAGE_WIDTH = "width";
	public static final String EXTRA_IMAGE_HEIGHT = "height";
	public static final String EXTRA_THUMB_WIDTH = "thumb_width";
	public static final String EXTRA_THUMB_HEIGHT = "thumb_height";
	public static final String EXTRA_JPEG_QUALITY = "jpeg_quality";
	public static final String EXTRA_ALLOW_RETAKES = "allow_retakes";
	public static final String EXTRA_CALLBACK = "callback";
	public static final String EXTRA_ID = "id";

	public static final String EXTRA_THUMB_URI = "thumb_uri";
	
	public static final int REQUEST_CODE = 423;
	private static final String TAG = CameraActivity.class.getName();

	private SurfaceView previewSurfaceView;
	private ProgressBar cameraProgressBar;
	private ImageButton captureButton;
	private ImageButton cancelButton;
	private ImageView previewImageView;
	private TextView messageTextView;
	private ImageButton retakeButton;
	private ImageButton okButton;

	/**
	 * Framing size in pixels from the extras. It sets the aspect ratio of the undimmed area and
	 * the crop, and it is also the exact size of the saved picture.
	 */
	private int width;
	private int height;

	/**
	 * Processed picture, written on the capture task's background thread and read by the review
	 * preview and by saveImageAndFinish. Only one capture runs at a time because the shutter stays
	 * disabled until retake.
	 */
	private Bitmap bitmap;

	private Camera camera;
	/**
	 * Tracked apart from camera because onPause releases the camera while the surface can survive
	 * the pause.
	 */
	private boolean hasSurface;

	/**
	 * Camera.open() opens the first back-facing camera and throws when it is in use or absent.
	 * Here that becomes a null return, which onResume treats as failure.
	 */
	public static Camera getCameraInstance() {
		Camera camera = null;
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {

		} 
		return camera;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.camera_activity);

		Intent intent = getIntent();
		height = intent.getIntExtra(EXTRA_IMAGE_HEIGHT, 600);
		width = intent.getIntExtra(EXTRA_IMAGE_WIDTH, 800);

		cameraProgressBar = (ProgressBar) findViewById(R.id.progress_bar_camera);

		previewSurfaceView = new SurfaceView(this);
		// Push buffers are needed for camera preview on old platform versions; newer ones ignore
		// this setting.
		previewSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		previewSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				hasSurface = false;
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				hasSurface = true;
				if (camera != null) {
					try {
						camera.setPreviewDisplay(holder);
					} catch (IOException e) {
						Log.d(TAG, "Error setting camera preview: " + e.getMessage());
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				// Stopping first lets the display be reattached to a resized surface. The failure
				// from stopping a preview that never started is ignored.
				if (camera == null || holder.getSurface() == null)
					return;
				try {
					camera.stopPreview();
				} catch (Exception e) {

				}
				camera.setDisplayOrientation(getCameraOrientation());
				try {
					camera.setPreviewDisplay(holder);
					camera.startPreview();
				} catch (Exception e) {
					Log.d(TAG, "Error starting camera preview: " + e.getMessage());
				}
			}
		});

		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		// The surface is added before the mask view, so FrameLayout draws the mask on top of the
		// preview.
		preview.addView(previewSurfaceView);
		// Darkens everything outside the framing rectangle
		preview.addView(new View(this) {
			@SuppressLint("DrawAllocation")
			@Override
			public void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				// Example: an 800x600 frame (ratio 1.333) on a 1080x1920 canvas (0.5625) gives a
				// full-width band 810 tall, from y=555 to y=1365. Everything outside it is clipped
				// in and darkened at alpha 160.
				Rect framingRect = new Rect(0, 0, width, height);
				Rect displayRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.clipRect(largestRectInRect(framingRect, displayRect), Region.Op.DIFFERENCE);
				canvas.drawColor(Color.argb(160, 0, 0, 0));
			}
		});

		captureButton = (ImageButton) findViewById(R.id.button_camera_shutter);
		captureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the shutter stops a second takePicture while one is pending; only
				// retake enables it again.
				cameraProgressBar.setVisibility(View.VISIBLE);
				captureButton.setEnabled(false);
				camera.takePicture(null, null, new Camera.PictureCallback() {
					@SuppressLint("NewApi")
					@Override
					public void onPictureTaken(final byte[] data, Camera camera) {
						// Decoding and bitmap work stays off the UI thread. onPostExecute runs
						// back on the UI thread, so it may touch views.
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
								bitmap = getRotatedAndCroppedImage(bitmap);
								// extractThumbnail center-crops and scales to exactly width x
								// height. The crop above already matches that ratio, so this step
								// mostly scales.
								bitmap = getScaledBitmap(bitmap, width, height);
								return null;
							}
							@Override
							protected void onPostExecute(Void unused) {
								// takePicture stops the preview. With retakes, the frozen frame is
								// shown for review; without them, the picture is saved at once.
								if (getIntent().getBooleanExtra(EXTRA_ALLOW_RETAKES, false)) {
									previewImageView.setImageBitmap(bitmap);
									cameraProgressBar.setVisibility(View.INVISIBLE);
									setRetakeViewVisible(true);
								} else {
									saveImageAndFinish();
								}
							}
						}.execute();
					}
				});
			}
		});

		cancelButton = (ImageButton) findViewById(R.id.button_camera_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The launching intent comes back unchanged, so the caller gets its own extras
				// with the cancel.
				setResult(Activity.RESULT_CANCELED, getIntent());
				finish();
			}
		});

		previewImageView = (ImageView) findViewById(R.id.image_view_camera_preview);

		retakeButton = (ImageButton) findViewById(R.id.button_camera_retake);
		retakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restarted here because takePicture stopped the preview.
				camera.startPreview();
				setRetakeViewVisible(false);
				captureButton.setEnabled(true);
			}
		});

		okButton = (ImageButton) findViewById(R.id.button_camera_accept);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cameraProgressBar.setVisibility(View.VISIBLE);
				saveImageAndFinish();
			}
		});

		messageTextView = (TextView) findViewById(R.id.text_camera_label);
		messageTextView.setText(getIntent().getStringExtra(EXTRA_MESSAGE));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// camera is null only on the first resume or after onPause released it.
		if (camera == null) {
			camera = getCameraInstance();
			if (camera == null) {
				// RESULT_FIRST_USER means that no camera could be opened; callers
				// can tell it apart from a cancel.
				setResult(Activity.RESULT_FIRST_USER, getIntent());
				finish();
			} else if (hasSurface) {
				// The surface outlived the pause (a dialog on top, multi-window), so no
				// surfaceChanged comes to give the reopened camera its display and preview.
				try {
					camera.setDisplayOrientation(getCameraOrientation());
					camera.setPreviewDisplay(previewSurfaceView.getHolder());
					camera.startPreview();
				} catch (Exception e) {
					Log.d(TAG, "Error starting camera preview: " + e.getMessage());
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The camera is released on every pause so other apps can open it. onResume reopens
			// it and restarts the preview on a surface that is still there; otherwise a fresh
			// surfaceChanged does.
			camera.release();
			camera = null;
		}
	}

	private void saveImageAndFinish() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// The launching intent is reused as the result, so the caller gets its extras
				// back, plus the data Uri and thumbnail Uri.
				Intent intent = getIntent();

				Uri pictureFileUri = getIntent().getParcelableExtra(EXTRA_OUTPUT);
				// The data Uri is set only when the JPEG was written. After a failed save, getData
				// on the result stays unset even though the result is RESULT_OK.
				if (saveImage(pictureFileUri, bitmap))
					intent.setData(pictureFileUri);

				int thumbWidth = getIntent().getIntExtra(EXTRA_THUMB_WIDTH, -1);
				int thumbHeight = getIntent().getIntExtra(EXTRA_THUMB_HEIGHT, -1);
				// Both thumbnail extras default to -1, so a thumbnail is made only when the caller
				// gives two positive sizes.
				if (thumbWidth > 0 && thumbHeight > 0) {
					// The path gets a suffix, e.g. /x/photo.jpg becomes /x/photo.jpg.thumb. The
					// parsed Uri has no scheme, but saveImage only reads its path.
					Uri thumbUri = Uri.parse(pictureFileUri.getPath() + ".thumb");
					if (saveImage(thumbUri, getScaledBitmap(bitmap, thumbWidth, thumbHeight)))
						intent.putExtra(EXTRA_THUMB_URI, thumbUri);
				}

				setResult(Activity.RESULT_OK, intent);
				finish();
				
				return null;
			}
		}.execute();
	}

	/**
	 * Switches between capture mode (shutter shown) and review mode (frozen image, retake and OK
	 * shown).
	 */
	private void setRetakeViewVisible(boolean retakeVisible) {
		int visibleAfterPreview = retakeVisible ? View.VISIBLE : View.INVISIBLE;
		int visibleNoPreview = retakeVisible ? View.INVISIBLE : View.VISIBLE;
		captureButton.setVisibility(visibleNoPreview);
		previewImageView.setVisibility(visibleAfterPreview);
		retakeButton.setVisibility(visibleAfterPreview);
		okButton.setVisibility(visibleAfterPreview);
	}

	/**
	 * Reads camera 0's mounting orientation, or assumes 90 where CameraInfo does not exist. The
	 * preview and the captured JPEG both use this value, so the saved picture matches what was
	 * framed.
	 */
	@SuppressLint("NewApi")
	private static int getCameraOrientation() {
		int degrees = 90;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			degrees = info.orientation;
		}
		return degrees;
	}

	// Largest rect centered in dest that has the aspect ratio of src
	private static Rect largestRectInRect(Rect src, Rect dest) {
		Rect out = null;
		double srcAR = (double) src.width() / src.height();
		double destAR = (double) dest.width() / dest.height();
		if (srcAR < destAR) {
			// Pillarbox case. Example: src 800x600 (1.333) in dest 1920x1080 (1.778) gives side
			// margins of (1920-1440)/2 = 240, so the result is 240..1680 at full height.
			int newWidth = (int) (dest.width() - dest.height() * srcAR) / 2;
			out = new Rect(newWidth, 0, dest.width() - newWidth, dest.height());
		} else {
			// Letterbox case, with equal top and bottom margins. The int cast comes before /2, so
			// an odd remainder drops the half pixel.
			int newHeight = (int) (dest.height() - dest.width() / srcAR) / 2;
			out = new Rect(0, newHeight, dest.width(), dest.height() - newHeight);
		}
		return out;
	}

	/**
	 * Applies the same rotation as the preview, then crops to the framing ratio so the saved
	 * picture matches the undimmed area. Intermediate bitmaps other than the result are recycled to
	 * keep peak memory down.
	 */
	private Bitmap getRotatedAndCroppedImage(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.setRotate(getCameraOrientation());
		Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
		// For no rotation, or a crop of the whole picture, createBitmap hands back its source, so
		// that one is not recycled.
		if (rotatedBitmap != bitmap)
			bitmap.recycle();

		// Example: a rotated 1080x1920 picture with an 800x600 frame crops to a 1080x810 band
		// starting at y=555. getScaledBitmap then shrinks that band to 800x600.
		Rect framingRect = new Rect(0, 0, width, height);
		Rect pictureRect = new Rect(0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
		Rect cropRect = largestRectInRect(framingRect, pictureRect);

		Bitmap croppedBitmap = Bitmap.createBitmap(rotatedBitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
		if (croppedBitmap != rotatedBitmap)
			rotatedBitmap.recycle();

		return croppedBitmap;
	}

	private Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
		return ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}

	private boolean saveImage(Uri pictureFileUri, Bitmap bitmap) {
		File pictureFile = new File(pictureFileUri.getPath());

		// Bitmap.compress rejects quality outside 0..100, so the extra is clamped. The default is
		// 100.
		int jpegQuality = getIntent().getIntExtra(EXTRA_JPEG_QUALITY, 100);
		if (jpegQuality > 100)
			jpegQuality = 100;
		if (jpegQuality < 0)
			jpegQuality = 0;

		try {
			FileOutputStream fos = new FileOutputStream(pictureFile);
			boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, fos);
			// The stream is left open only when writing throws; a compress or close failure returns
			// false and the Uri is left off the result.
			fos.close();
			return compressed;
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File not found: " + e.getMessage());
		} catch (IOException e) {
			Log.d(TAG, "Error accessing file: " + e.getMessage());
		}

		return false;
	}

	@Override
	public void onBackPressed() {
		// Back acts like the cancel button.
		setResult(Activity.RESULT_CANCELED, getIntent());
		finish();
	}
}
