/*
 * Covers the upload-post screen reached from the posts list's compose action: captioned text
 * posts, camera and gallery photos with their scaling, the chosen store, recreation, failure after
 * leaving, and share-button state. openUpload opens PostsListFragmentTest.Host, clicks compose and
 * builds UploadPostActivity from the intent it started. The list host, that request and the upload
 * controller stay in fields. Photo tests register MediaStoreProvider so the screen's media calls
 * meet one static file path. Results are checked in StandIn's post_data for the test's user,
 * newest first, and by feeding the upload's result back to the list.
 */
package com.pelmemex.shopalerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.UploadPostActivity;
import com.pelmemex.shopalerts.models.SAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UploadPostFragmentTest {

	/**
	 * The device's media store, as far as the upload screen reaches it: it scans a file (the
	 * camera's output) into a content uri, and gives the path of a picked image. One file at a time.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Path of the one image in play: set by call() for a camera pick, or by a test before a
		 * gallery pick; query hands it back.
		 */
		static String file;

		@Override public boolean onCreate() { return true; }
		/**
		 * Records the path the screen passes as arg and answers with a fixed content uri under
		 * EXTRA_STREAM.
		 */
		@Override public Bundle call(String method, String arg, Bundle extras) {
			file = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
		/**
		 * One row under the caller's projection; MatrixCursor.addRow throws unless that projection
		 * has a single column.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {file});
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	private String userId;
	private Activity host;
	private ListView list;
	/**
	 * The request the list started; its intent launches the upload screen and routes the upload's
	 * result back to the list.
	 */
	private ShadowActivity.IntentForResult compose;
	private Activity upload;
	private ActivityController<UploadPostActivity> uploadScreen;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		userId = StandIn.newUser();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void textPostWithCaptionIsSavedAndShownAtTheTopOfTheList() throws Exception {
		openUpload(new Intent().putExtra("retailer", 2L));
		// The retailer extra presets the store spinner to id 2.
		assertEquals(2, ((Spinner) upload.findViewById(R.id.retailer_logo_spinner)).getSelectedItemId());

		setCaption("Peaches at half price");
		share();

		JSONObject saved = newestServerPost();
		assertEquals(Long.parseLong(userId), saved.getLong("user_id"));
		assertEquals(2, saved.getLong("retailer_id"));
		// Post type 1 is a text post and 2 a photo post, as the photo tests show.
		assertEquals(1, saved.getInt("post_type"));
		// A text post is saved with a 640x320 background picture.
		assertTrue(saved.getString("img_url").contains("/img/640x320/"));
		// Delivering the upload's result to the list puts the new post at row 0 before any reload.
		shadowOf(host).receiveResult(compose.intent, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
		SAPI.Post top = (SAPI.Post) list.getItemAtPosition(0);
		assertEquals(saved.getLong("post_id"), top.postId.longValue());
		assertEquals("Peaches at half price", top.text);
		assertEquals(SAPI.PostType.TEXT, top.postType);

		long end = System.currentTimeMillis() + 2000;
		StandIn.waitUntil(() -> System.currentTimeMillis() > end); // the older posts' load that the new row starts
		// After the wait, row 0 is still the same object, so the load the new row starts did not
		// replace it.
		assertSame(top, list.getItemAtPosition(0));
		((PostsListFragment) host.getFragmentManager().findFragmentById(android.R.id.content)).loadLatestPosts();
		StandIn.waitUntil(() -> list.getItemAtPosition(0) != top);
		assertEquals(saved.getLong("post_id"), ((SAPI.Post) list.getItemAtPosition(0)).postId.longValue());
		// Store 2 had only post 300, and the count is still 2, so the stored copy took the
		// inserted row's place instead of adding a third.
		assertEquals(2, list.getCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoIsScaledAndSavedForThePickedStore() throws Exception {
		// The list is for every store; the spinner is then set to position 2, which saves as
		// retailer 2.
		openUpload(new Intent());
		((Spinner) upload.findViewById(R.id.retailer_logo_spinner)).setSelection(2);

		Intent camera = choosePhotoSource(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera output is 1600x1200; with the shorter side brought to 640, 1600·640/1200 =
		// 853.3 gives 853.
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", new File(MediaStoreProvider.file));
		// A camera result carries no data intent; the screen reads the file whose path it passed
		// to call().
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		share();

		JSONObject saved = newestServerPost();
		assertEquals(2, saved.getLong("retailer_id"));
		assertEquals(2, saved.getInt("post_type"));
		assertEquals(853, saved.getInt("img_width"));
		assertEquals(640, saved.getInt("img_height"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void galleryPhotoIsScaledAndSaved() throws Exception {
		openUpload(new Intent().putExtra("retailer", 2L));
		// For a gallery pick the test sets the path the provider's query returns.
		MediaStoreProvider.file = upload.getCacheDir() + "/picked.jpg";
		// A 1200x3000 portrait: the shorter side 1200 becomes 640, and 3000·640/1200 = 1600.
		ImageIO.write(new BufferedImage(1200, 3000, BufferedImage.TYPE_INT_RGB), "jpg", new File(MediaStoreProvider.file));

		Intent gallery = choosePhotoSource(1);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		share();

		JSONObject saved = newestServerPost();
		assertEquals(2, saved.getInt("post_type"));
		assertEquals(640, saved.getInt("img_width"));
		assertEquals(1600, saved.getInt("img_height"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cameraPhotoTakenWhileTheScreenIsRecreatedIsSaved() throws Exception {
		openUpload(new Intent().putExtra("retailer", 2L));
		Intent camera = choosePhotoSource(0);
		ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", new File(MediaStoreProvider.file));

		// The result reaches the recreated activity, so the pending camera path must outlive the
		// first instance.
		upload = uploadScreen.recreate().get();
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
		share();

		assertEquals(2, newestServerPost().getInt("post_type"));
		assertEquals(853, newestServerPost().getInt("img_width"));
	}

	@Test
	public void galleryPickWithoutAFilePathLeavesATextPost() throws Exception {
		openUpload(new Intent().putExtra("retailer", 2L));
		// Null makes the query's single row hold no path.
		MediaStoreProvider.file = null;

		Intent gallery = choosePhotoSource(1);
		shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// With no path the add-photo button stays, so the post stays a text post.
		assertTrue(upload.findViewById(R.id.add_photo_button).isShown());
	}

	@Test
	public void failedSaveAfterTheScreenIsLeftDoesNotCrash() throws Exception {
		openUpload(new Intent().putExtra("retailer", 2L));
		setCaption("Gone soon");
		// With StandIn stopped, the save request fails.
		StandIn.stop();

		upload.findViewById(R.id.share_button).performClick();
		// The screen is destroyed before that failure can arrive.
		uploadScreen.pause().stop().destroy();

		// The test passes if nothing throws during this second.
		long end = System.currentTimeMillis() + 1000;
		StandIn.waitUntil(() -> System.currentTimeMillis() > end); // the failure arrives after the screen is gone
	}

	@Test
	public void textPostWithEmptyCaptionCannotBeShared() throws Exception {
		openUpload(new Intent().putExtra("retailer", 2L));
		View shareButton = upload.findViewById(R.id.share_button);
		// The caption starts empty, so a text post cannot be shared.
		assertFalse(shareButton.isEnabled());

		setCaption("Soon");
		assertTrue(shareButton.isEnabled());
		setCaption("");

		assertFalse(shareButton.isEnabled());
		// Clearing the caption also puts back the prompt that starts with Add Tip.
		assertTrue(((TextView) upload.findViewById(R.id.comment_text_view)).getText().toString().startsWith("Add Tip"));
	}

	/** Opens the list (which loads the stores and backgrounds) and, through its compose action, the upload screen. */
	private void openUpload(Intent listIntent) throws Exception {
		host = Robolectric.buildActivity(PostsListFragmentTest.Host.class, listIntent).setup().get();
		list = (ListView) host.findViewById(R.id.lvPosts);
		StandIn.waitUntil(() -> list.getCount() > 0);
		// Compose starts the upload screen for a result, recorded by the shadow.
		shadowOf(host).getOptionsMenu().getItem(0).getActionView().performClick();
		compose = shadowOf(host).getNextStartedActivityForResult();
		uploadScreen = Robolectric.buildActivity(UploadPostActivity.class, compose.intent).setup();
		upload = uploadScreen.get();
	}

	/** Presses the add-photo button and picks the camera (0) or the gallery (1); returns the intent started for it. */
	private Intent choosePhotoSource(int item) {
		// Registered again for each pick, under the real MediaStore authority, before the dialog
		// is used.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		upload.findViewById(R.id.add_photo_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return shadowOf(upload).getNextStartedActivityForResult().intent;
	}

	/** Taps the picture, types the caption and presses OK. */
	private void setCaption(String caption) {
		View photo = upload.findViewById(R.id.photo_image_view);
		long t = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at (5,5) make a tap through the view's touch handling
		// rather than performClick.
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.caption_edit_text)).setText(caption);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work queued by the dialog run before the caller checks the
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void share() throws Exception {
		View shareButton = upload.findViewById(R.id.share_button);
		// Fails early if the share button is off.
		assertTrue(shareButton.isEnabled());
		shareButton.performClick();
		// The screen finishes once StandIn accepts the post, and its result code must then be
		// RESULT_OK.
		StandIn.waitUntil(() -> upload.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
	}

	private JSONObject newestServerPost() throws Exception {
		// Posts come newest first, so index 0 is the one just shared.
		return new JSONObject(StandIn.request("GET", "shopalerts/app/post_data?user_id=" + userId)).getJSONArray("posts").getJSONObject(0);
	}
}
