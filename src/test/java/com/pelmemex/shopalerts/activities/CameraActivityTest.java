/*
 * Tests CameraActivity's capture flow. Before each test, open registers camera 0 with ShadowCamera
 * and starts the activity with an output file in the cache directory, a label, picture and
 * thumbnail sizes, a JPEG quality and retakes allowed. Tests tap the shutter, retake, accept and
 * cancel buttons by id, then read the result code and intent that Robolectric records when the
 * activity finishes. One test swaps in JpegCamera so the shutter returns real JPEG bytes. Another
 * calls the preview surface's callbacks by hand to check that the preview restarts after pause and
 * resume.
 */
package com.pelmemex.shopalerts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {
	/** A camera whose shutter gives a real 640x480 JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		/**
		 * Only the jpeg callback is called, at once on the calling thread and with a null Camera;
		 * the shutter and raw callbacks are ignored.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// 640x480 matches the requested image size, so a saved picture of 640x480 shows that
			// no rotation or scaling was applied; a rotation would give 480x640.
			Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	/**
	 * The cache file the activity is asked to write, passed as EXTRA_OUTPUT.
	 */
	private File output;
	private ActivityController<CameraActivity> controller;
	private CameraActivity camera;

	@Before
	public void open() {
		// Registered before the activity is built, so ShadowCamera reports a camera with id 0 when
		// the activity looks.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img1.jpg");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
				.putExtra(CameraActivity.EXTRA_OUTPUT, Uri.fromFile(output))
				.putExtra(CameraActivity.EXTRA_MESSAGE, "Your receipt")
				.putExtra(CameraActivity.EXTRA_IMAGE_WIDTH, 640).putExtra(CameraActivity.EXTRA_IMAGE_HEIGHT, 480)
				.putExtra(CameraActivity.EXTRA_THUMB_WIDTH, 64).putExtra(CameraActivity.EXTRA_THUMB_HEIGHT, 48)
				.putExtra(CameraActivity.EXTRA_JPEG_QUALITY, 80).putExtra(CameraActivity.EXTRA_ALLOW_RETAKES, true);
		// setup takes the activity through resume and makes it visible before each test body runs.
		controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
		camera = controller.get();
	}

	private void click(int id) {
		camera.findViewById(id).performClick();
	}

	@Test
	public void retakeThenAcceptWritesPictureAndThumbnail() throws Exception {
		assertEquals("Your receipt", ((TextView) camera.findViewById(R.id.text_camera_label)).getText().toString());
		click(R.id.button_camera_shutter);
		// The accept button showing marks that the picture has come back.
		StandIn.waitUntil(() -> camera.findViewById(R.id.button_camera_accept).getVisibility() == View.VISIBLE);
		// Retake must bring the shutter back; the second shot is the one accepted.
		click(R.id.button_camera_retake);
		assertEquals(View.VISIBLE, camera.findViewById(R.id.button_camera_shutter).getVisibility());
		click(R.id.button_camera_shutter);
		StandIn.waitUntil(() -> camera.findViewById(R.id.button_camera_accept).getVisibility() == View.VISIBLE);
		click(R.id.button_camera_accept);
		// Saving ends with finish, so the test waits for isFinishing rather than checking at once.
		StandIn.waitUntil(() -> camera.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		Intent result = shadowOf(camera).getResultIntent();
		// The result's data is a file Uri to the saved picture, and the decoded size must equal
		// the requested 640x480.
		Bitmap picture = BitmapFactory.decodeFile(result.getData().getPath());
		assertEquals(640, picture.getWidth());
		assertEquals(480, picture.getHeight());
		// EXTRA_THUMB_URI holds a Uri; the thumbnail must come out at the requested 64x48.
		Bitmap thumb = BitmapFactory.decodeFile(((Uri) result.getParcelableExtra(CameraActivity.EXTRA_THUMB_URI)).getPath());
		assertEquals(64, thumb.getWidth());
		assertEquals(48, thumb.getHeight());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(shadows = JpegCamera.class)
	public void unrotatedPictureOfTheFramedSizeIsSaved() throws Exception {
		click(R.id.button_camera_shutter);
		StandIn.waitUntil(() -> camera.findViewById(R.id.button_camera_accept).getVisibility() == View.VISIBLE);
		click(R.id.button_camera_accept);
		StandIn.waitUntil(() -> camera.isFinishing());

		Bitmap picture = BitmapFactory.decodeFile(shadowOf(camera).getResultIntent().getData().getPath());
		assertEquals(640, picture.getWidth());
		assertEquals(480, picture.getHeight());
	}

	@Test
	public void previewRestartsWhenResumedOverTheSameSurface() {
		// The SurfaceView is the first child of the preview container; its FakeSurfaceHolder keeps
		// the callbacks the activity registered.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) ((ViewGroup) camera.findViewById(R.id.camera_preview)).getChildAt(0)).getFakeSurfaceHolder();
		// Calling surfaceCreated by hand plays the part of the system creating the surface.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		// Pause and resume leave the surface as it was, so no new surfaceCreated call arrives.
		controller.pause().resume();

		// The private camera field is read by reflection; its shadow must show the same holder as
		// the preview display, with the preview running.
		ShadowCamera reopened = Shadow.extract(ReflectionHelpers.getField(camera, "camera"));
		assertSame(holder, reopened.getPreviewDisplay());
		assertTrue(reopened.isPreviewing());
	}

	@Test
	public void cancelReturnsCanceled() {
		// Cancel finishes at once, so no wait is needed.
		click(R.id.button_camera_cancel);
		assertTrue(camera.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());
	}
}
