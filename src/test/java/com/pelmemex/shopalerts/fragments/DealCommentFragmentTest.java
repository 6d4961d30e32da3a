/*
 * Drives DealCommentActivity opened on the first comment of deal 100, as the server returns it for
 * the new user. It checks replies, upvotes and flagging against the server. Each change shows on
 * screen at once, reaches the server, and is handed back in the result intent under
 * "extra_deal_comment". A failed upvote is undone on screen and in the result.
 */
package com.pelmemex.shopalerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.DealCommentActivity;
import com.pelmemex.shopalerts.models.SAPI;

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
public class DealCommentFragmentTest {
	private String uid;
	private Activity page;
	private ActivityController<DealCommentActivity> screen;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		uid = StandIn.newUser();
		StandIn.loadHomeData(uid);
		screen = Robolectric.buildActivity(DealCommentActivity.class,
				new Intent().putExtra(DealCommentActivity.EXTRA_DEAL_COMMENT, serverComment())).setup();
		page = screen.get();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void replyIsSentShownAndHandedBack() throws Exception {
		((EditText) page.findViewById(R.id.reply_edit_text)).setText("Yes, hardcovers too");
		page.findViewById(R.id.reply_button).performClick();

		// The result intent appears some time after the tap, so the test waits for it before
		// reading the thread and the result.
		StandIn.waitUntil(() -> shadowOf(page).getResultIntent() != null);
		assertEquals("Leo: Did it work on hardcovers too?\nAna: Yes, hardcovers too",
				((TextView) page.findViewById(R.id.reply_text_view)).getText().toString());
		// The new reply comes second, after the one already in the thread.
		assertEquals("Yes, hardcovers too", result().replies.get(1).text);
		assertEquals("Yes, hardcovers too", serverComment().replies.get(1).text);
	}

	@Test
	public void upvoteAndUndoReachTheServer() throws Exception {
		Button upvote = page.findViewById(R.id.upvote_button);

		upvote.performClick();
		// The count moves from 2 to 3 before the server answers; the wait that follows checks that
		// the server took it.
		assertEquals("3", upvote.getText().toString());
		StandIn.waitUntil(() -> serverComment().upvotedByUser);
		upvote.performClick();
		assertEquals("2", upvote.getText().toString());
		StandIn.waitUntil(() -> !serverComment().upvotedByUser);
		assertFalse(result().upvotedByUser);
	}

	@Test
	public void upvoteIsRolledBackWhenTheServerFails() throws Exception {
		Button upvote = page.findViewById(R.id.upvote_button);
		// With the server down the request fails, so the shown 3 must fall back to 2 and the
		// result must agree.
		StandIn.stop();

		upvote.performClick();
		assertEquals("3", upvote.getText().toString());
		StandIn.waitUntil(() -> upvote.getText().toString().equals("2"));
		assertFalse(result().upvotedByUser);
		assertEquals(2L, (long) result().upvotes);
	}

	@Test
	public void flagAnsweredAfterTheScreenIsLeftDoesNotCrash() throws Exception {
		// Item ID 0 opens the flag confirmation; its positive button sends the request.
		shadowOf(page).getOptionsMenu().performIdentifierAction(0, 0); // "Flag comment"
		StandIn.stop();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		screen.pause().stop().destroy();

		long end = System.currentTimeMillis() + 1000;
		// The condition turns true only after a second, so the failed answer lands after destroy;
		// the test passes if nothing throws meanwhile.
		StandIn.waitUntil(() -> System.currentTimeMillis() > end); // the answer arrives after the screen is gone
	}

	private SAPI.DealComment result() {
		return (SAPI.DealComment) shadowOf(page).getResultIntent().getSerializableExtra("extra_deal_comment");
	}

	private SAPI.DealComment serverComment() throws Exception {
		return SAPI.DealDataResponse.fromJson(new JSONObject(
				StandIn.request("GET", "shopalerts/app/deal_data?deal_id=100&user_id=" + uid))).comments.get(0);
	}
}
