/*
 * Exercises the post detail dialog opened from the posts list: showing a post's comments, adding
 * one, asking for a missing first name, and surviving activity recreation. Each test opens
 * PostsListFragmentTest.Host, waits for its two posts, taps the card at position 1 (post 300) and
 * takes the DialogFragment tagged DetailFragment. The list, dialog and host controller stay in
 * fields for later steps. Comments are read from the dialog's tvComments text, one "name: text"
 * line each, and checked against StandIn's post_data reply.
 */
package com.pelmemex.shopalerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PostDetailFragmentTest {
	private ListView list;
	private DialogFragment detail;
	private ActivityController<PostsListFragmentTest.Host> host;

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void detailShowsCommentsAndAddsOne() throws Exception {
		// The user StandIn.newUser makes comments as Ana, as the expected lines show.
		StandIn.newUser();
		final TextView comments = openDetailOfPost300();
		// Post 300 starts with a single comment.
		assertEquals("Priya: Thanks for the tip!\n", comments.getText().toString());

		addComment(comments, "Ripe ones too");

		StandIn.waitUntil(() -> comments.getText().toString().endsWith("Ana: Ripe ones too\n"));
		assertEquals("Ripe ones too", lastServerComment().getString("comment"));
		detail.dismiss();
		// Idling the main looper runs the dismissal so the list row redraws, its count going from
		// 1 to 2.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", ((TextView) list.getChildAt(1).findViewById(R.id.tvNumberComments)).getText().toString());
	}

	@Test
	public void userWithoutFirstNameGivesOneBeforeCommenting() throws Exception {
		// first_use with no query gives a user without a first name.
		JSONObject user = new JSONObject(StandIn.request("POST", "shopalerts/app/first_use"));
		User.sharedUser().setUserIdAndSessionToken(String.valueOf(user.getLong("user_id")), user.getString("session_token"));
		final TextView comments = openDetailOfPost300();

		addComment(comments, "Hello");
		// Adding a comment without a name opens this dialog, whose view is the EditText for the
		// name.
		AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(nameDialog).getView()).setText("Bo");
		nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		StandIn.waitUntil(() -> comments.getText().toString().endsWith("Bo: Hello\n"));
		assertEquals("Bo", lastServerComment().getString("user_first_name"));
	}

	@Test
	public void commentSentAsTheDetailIsClosedIsKeptOnThePost() throws Exception {
		StandIn.newUser();
		final TextView comments = openDetailOfPost300();
		// The same Post object the list holds; the test watches it change after the dialog is
		// gone.
		final SAPI.Post post = (SAPI.Post) list.getItemAtPosition(1);

		addComment(comments, "Ripe ones too");
		detail.dismiss();

		// The reply to a comment sent just before dismissal is still added to the list's post.
		StandIn.waitUntil(() -> post.comments.size() == 2);
		assertEquals("Ripe ones too", post.comments.get(1).comment);
	}

	@Test
	public void detailRecreatedWithItsScreenCanBeClosed() throws Exception {
		StandIn.newUser();
		openDetailOfPost300();

		// Recreation restores the detail fragment under its tag, so dismiss acts on the restored
		// instance; idling runs the removal before the lookup.
		Activity again = host.recreate().get();
		((DialogFragment) again.getFragmentManager().findFragmentByTag("DetailFragment")).dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(again.getFragmentManager().findFragmentByTag("DetailFragment"));
	}

	private TextView openDetailOfPost300() throws Exception {
		host = Robolectric.buildActivity(PostsListFragmentTest.Host.class).setup();
		list = (ListView) host.get().findViewById(R.id.lvPosts);
		// Row 1 is post 300, below the newer post 301.
		StandIn.waitUntil(() -> list.getCount() == 2);
		list.getChildAt(1).findViewById(R.id.rlPostCardContainer).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		detail = (DialogFragment) host.get().getFragmentManager().findFragmentByTag("DetailFragment");
		return (TextView) detail.getDialog().findViewById(R.id.tvComments);
	}

	/**
	 * Finds etAddComment and btnAddComment through the root view of the dialog that holds
	 * comments.
	 */
	private static void addComment(TextView comments, String text) {
		((EditText) comments.getRootView().findViewById(R.id.etAddComment)).setText(text);
		comments.getRootView().findViewById(R.id.btnAddComment).performClick();
	}

	private static JSONObject lastServerComment() throws Exception {
		// user_id is fixed at 101 and posts index 1 is read, so this relies on post 300 staying
		// second.
		JSONArray posts = new JSONObject(StandIn.request("GET", "shopalerts/app/post_data?user_id=101")).getJSONArray("posts");
		JSONArray comments = posts.getJSONObject(1).getJSONArray("comments");
		return comments.getJSONObject(comments.length() - 1);
	}
}
