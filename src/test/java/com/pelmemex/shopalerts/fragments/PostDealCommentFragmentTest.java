/*
 * Drives the deal-comment posting screen end to end under Robolectric, against StandIn, which
 * setUp starts and tearDown stops for each test. Each test first calls open, which makes a user
 * through first_use, installs the shared session and launches PostDealCommentActivity for deal
 * 100. The screen field keeps that activity's controller so a test can recreate or destroy the
 * same instance. Photo tests register a content provider that answers the screen's media lookups,
 * then feed the picker result back through the shadow activity. Outcomes are read from the
 * activity's result intent and from StandIn's comments for deal 100, which start at two.
 */
package com.pelmemex.shopalerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.PostDealCommentActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * NATIVE graphics makes Bitmap really encode and decode pixels, which the width and height checks
 * depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostDealCommentFragmentTest {
	/**
	 * User id from open's first_use reply; serverComments queries with it.
	 */
	private String uid;
	/**
	 * Controller of the screen that open built, used to recreate or tear down that same activity.
	 */
	private ActivityController<PostDealCommentActivity> screen;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void textAndAGalleryPhotoScaledDownAreUploaded() throws Exception {
		Activity post = open("?first_name=Ana");
		File picture = new File(post.getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// A 1600x1200 JPEG; the checks below expect the shorter side brought to 640, so
		// 1600·640/1200 = 853.3 gives 853x640.
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "media");

		((EditText) post.findViewById(R.id.deal_comment_edit_text)).setText("Ask for the blue sticker");
		post.findViewById(R.id.add_photo_button).performClick();
		// Item 1 of the add-photo dialog is the gallery, which starts an ACTION_PICK for a result.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		post.findViewById(R.id.post_button).performClick();

		StandIn.waitUntil(() -> post.isFinishing());
		// The added comment comes back serialized under extra_deal_comment in the result intent.
		SAPI.DealComment added = (SAPI.DealComment) shadowOf(post).getResultIntent().getSerializableExtra("extra_deal_comment");
		assertEquals("Ask for the blue sticker", added.text);
		assertEquals(853L, (long) added.imgWidth);
		assertEquals(640L, (long) added.imgHeight);
		// Deal 100 starts with two comments, so index 2 is the one just posted.
		assertEquals(added.dealCommentId, serverComments().get(2).dealCommentId);
	}

	@Test
	public void aUserWithoutAFirstNameIsAskedForOneFirst() throws Exception {
		// An empty query gives a user with no first name.
		Activity post = open("");

		((EditText) post.findViewById(R.id.deal_comment_edit_text)).setText("Anyone tried the sticker?");
		post.findViewById(R.id.post_button).performClick();
		// Posting without a first name opens this dialog; its view is a single EditText, and its
		// positive button posts with the name given.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(ask).getView()).setText("Sam");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		StandIn.waitUntil(() -> post.isFinishing());
		assertEquals("Sam", serverComments().get(2).user.firstName);
	}

	@Test
	public void anEmptyCommentIsRefused() throws Exception {
		Activity post = open("?first_name=Ana");

		assertFalse(post.findViewById(R.id.post_button).isEnabled());
		// performClick runs the click listener even on a disabled view, so this also checks that
		// an empty comment is refused past the button state.
		post.findViewById(R.id.post_button).performClick();
		StandIn.waitUntil(() -> true);
		assertFalse(post.isFinishing());
		// Still only the two comments deal 100 starts with.
		assertEquals(2, serverComments().size());
	}

	@Test
	public void aGalleryPickWithoutAFilePathLeavesNoPhoto() throws Exception {
		Activity post = open("?first_name=Ana");
		// A null path puts null in Gallery's single row, as for a picked item with no file.
		Gallery.path = null;
		Robolectric.setupContentProvider(Gallery.class, "media");

		post.findViewById(R.id.add_photo_button).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		ShadowActivity.IntentForResult pick = shadowOf(post).getNextStartedActivityForResult();
		shadowOf(post).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// No photo was attached, so add-photo stays visible, and with no text either, posting
		// stays off.
		assertTrue(post.findViewById(R.id.add_photo_button).isShown());
		assertFalse(post.findViewById(R.id.post_button).isEnabled());
	}

	@Test
	public void aCameraPhotoTakenWhileTheScreenIsRecreatedIsPosted() throws Exception {
		Activity post = open("?first_name=Ana");
		// Uses the upload test's provider under the real MediaStore authority; it records the path
		// the screen passes to call().
		Robolectric.setupContentProvider(UploadPostFragmentTest.MediaStoreProvider.class, MediaStore.AUTHORITY);
		post.findViewById(R.id.add_photo_button).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent camera = shadowOf(post).getNextStartedActivityForResult().intent;
		// MediaStoreProvider.file now holds the path the screen passed when the camera was chosen,
		// so the picture lands where the screen will read it.
		FileOutputStream out = new FileOutputStream(UploadPostFragmentTest.MediaStoreProvider.file);
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		// The result goes to the recreated activity, so the pending photo path must outlive the
		// old instance; a camera result carries no data.
		Activity again = screen.recreate().get();
		shadowOf(again).receiveResult(camera, Activity.RESULT_OK, null);
		// A photo alone, with no text, enables posting.
		assertTrue(again.findViewById(R.id.post_button).isEnabled());
		again.findViewById(R.id.post_button).performClick();

		StandIn.waitUntil(() -> again.isFinishing());
		assertEquals(853L, (long) serverComments().get(2).imgWidth);
	}

	@Test
	public void aFailedPostAfterTheScreenIsLeftDoesNotCrash() throws Exception {
		Activity post = open("?first_name=Ana");
		((EditText) post.findViewById(R.id.deal_comment_edit_text)).setText("Still on?");
		// With StandIn stopped, the post request fails.
		StandIn.stop();

		post.findViewById(R.id.post_button).performClick();
		screen.pause().stop().destroy();

		// The test passes if nothing throws during this second.
		long end = System.currentTimeMillis() + 1000;
		StandIn.waitUntil(() -> System.currentTimeMillis() > end); // the failure arrives after the screen is gone
	}

	/**
	 * Appends firstUseQuery (empty, or a first_name parameter) to first_use, installs the reply's
	 * id and token on User.sharedUser, and loads the home data before deal 100 is read from
	 * SharedData. setup() takes the activity through create, start and resume.
	 */
	private Activity open(String firstUseQuery) throws Exception {
		JSONObject r = new JSONObject(StandIn.request("POST", "shopalerts/app/first_use" + firstUseQuery));
		uid = String.valueOf(r.getLong("user_id"));
		User.sharedUser().setUserIdAndSessionToken(uid, r.getString("session_token"));
		StandIn.loadHomeData(uid);
		Intent i = new Intent().putExtra(PostDealCommentActivity.EXTRA_DEAL, SharedData.getInstance().getDeal(100L));
		screen = Robolectric.buildActivity(PostDealCommentActivity.class, i).setup();
		return screen.get();
	}

	/**
	 * Parses the deal_data reply for deal 100 as this user sees it and returns its comments, in
	 * the order the index-2 checks rely on for the newest.
	 */
	private List<SAPI.DealComment> serverComments() throws Exception {
		return SAPI.DealDataResponse.fromJson(new JSONObject(
				StandIn.request("GET", "shopalerts/app/deal_data?deal_id=100&user_id=" + uid))).comments;
	}

	/** The device's media store as the gallery pick reads it: one picture with its file path. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so it is shared by every query; tests set it before registering the provider.
		 */
		static String path;

		@Override public boolean onCreate() { return true; }
		/**
		 * Returns one row holding path under whatever projection is asked for; MatrixCursor.addRow
		 * throws unless that projection has exactly one column.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] {path});
			return c;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
