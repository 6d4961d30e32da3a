/*
 * Tests DealActivity against the StandIn server, using a new user whose home data setUp loads into
 * SharedData before each test. open starts the activity with a deal from SharedData, passing it
 * through delivered, then finds its ListView and waits for the expected row count. row and rows
 * build row views straight from the adapter. The tests cover the row layout, the store logo, save
 * and unsave reaching the Saved tab, sharing, the redeem flow, and comment results coming back
 * from DealCommentActivity and PostDealCommentActivity, which are built by hand from the intents
 * DealActivity starts. Server failure is tested by stopping StandIn partway through a test.
 */
package com.pelmemex.shopalerts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.models.SAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DealActivityTest {
	/**
	 * The id of the user made in setUp, used in the deal_data queries.
	 */
	private String uid;
	private ActivityController<DealActivity> controller;
	/**
	 * The first ListView under R.id.container, set by open.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		uid = StandIn.newUser();
		// Only the side effect matters here: it loads home_data into SharedData, where open reads
		// its deals.
		savedTabAfterRefresh();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void dealDataFillsThePageAndTheLogoOpensTheStore() throws Exception {
		// Deal 100 is expected to fill 11 rows once its details load.
		DealActivity deal = open(100, 11);

		// Rows by position: 1 bar buttons, 2 redeem, 7 comment button, 9 and 10 the two comments;
		// the later tests use these positions.
		assertEquals(Arrays.asList("ExpandedDealView", "BarButtonsView", "RedeemButton", "DealDescriptionView", "TitleView",
				"ProductImageGridView", "TitleView", "DealCommentButton", "ExpertTipView", "DealCommentView", "DealCommentView"), rows());
		// The action bar's custom view holds the store logo; tapping it starts RetailerActivity
		// with retailer 1.
		deal.getActionBar().getCustomView().performClick();
		Intent store = shadowOf(deal).getNextStartedActivity();
		assertEquals(RetailerActivity.class.getName(), store.getComponent().getClassName());
		assertEquals(1L, (long) ((SAPI.Retailer) store.getSerializableExtra("retailer")).retailerId);
	}

	@Test
	public void storeLogoOfUnknownSizeStillShowsInTheActionBar() throws Exception {
		SAPI.Retailer store = SharedData.getInstance().getRetailerById(1L);
		// A width and height of zero, set on the shared retailer before the activity opens, leave
		// the logo's size unknown.
		store.logoWidth = 0L;
		store.logoHeight = 0L;
		// Child 1 of the custom view is the logo image.
		View image = ((ViewGroup) open(100, 11).getActionBar().getCustomView()).getChildAt(1);

		StandIn.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return image.getVisibility() == View.VISIBLE;
		});
		// A positive width shows the logo was laid out even without a known size.
		assertTrue(image.getWidth() > 0);
	}

	@Test
	public void failedLoadLeavesThePageWithoutDetails() throws Exception {
		// With StandIn stopped the details request fails and only the first row stays, so open
		// waits for 1 row.
		StandIn.stop();
		open(100, 1);

		assertEquals(Arrays.asList("ExpandedDealView"), rows());
	}

	@Test
	public void saveAndUnsaveReachTheServerAndTheSavedTab() throws Exception {
		TextView save = open(100, 11).findViewById(R.id.save_button);

		// Both the label and SharedData's deal 100 change at once, before the server answers,
		// showing 13 likes.
		save.performClick();
		assertEquals("Saved", save.getText().toString());
		assertEquals(13L, (long) SharedData.getInstance().getDeal(100L).numLikes);
		// Each check reloads home_data; the save has reached the server once the Saved tab holds
		// just deal 100.
		StandIn.waitUntil(() -> savedTabAfterRefresh().equals(Arrays.asList(100L)));

		save.performClick();
		assertEquals("Save Deal", save.getText().toString());
		StandIn.waitUntil(() -> savedTabAfterRefresh().isEmpty());
	}

	@Test
	public void shareBuildsTheShareIntent() throws Exception {
		DealActivity deal = open(100, 11);

		deal.findViewById(R.id.share_button).performClick();
		// The share tap starts an ACTION_SEND intent, which Robolectric records instead of opening
		// a chooser.
		Intent share = shadowOf(deal).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("20% off paperbacks at Harbor Books", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void redeemAndBarButtonsRunTheirActionsAndThePostRedeemActionFollows() throws Exception {
		DealActivity deal = open(100, 11);

		((ViewGroup) row(1)).getChildAt(0).performClick();
		// Tapping the first bar button shows a dialog titled Fine print.
		assertEquals("Fine print", latestDialogTitle());

		// The redeem row starts ImageActivity with the deal's image url.
		row(2).performClick();
		Intent image = shadowOf(deal).getNextStartedActivity();
		assertTrue(image.getStringExtra(ImageActivity.EXTRA_IMAGE_URL).endsWith("img/600x300/1e88e5.png"));
		// Coming back from the image, pause and resume bring up the post-redeem question.
		controller.pause().resume();
		assertEquals("Did the deal work?", latestDialogTitle());
	}

	@Test
	public void commentPageResultsComeBackToTheCommentRows() throws Exception {
		DealActivity deal = open(100, 11);

		// Row 9 is the first comment; tapping it starts DealCommentActivity for a result.
		row(9).findViewById(R.id.deal_comment_layout).performClick();
		ShadowActivity.IntentForResult started = shadowOf(deal).getNextStartedActivityForResult();
		// The comment page is built from a delivered copy of the started intent, as the system
		// would hand it over.
		Activity comment = Robolectric.buildActivity(DealCommentActivity.class, delivered(started.intent)).setup().get();
		comment.findViewById(R.id.upvote_button).performClick();
		// The comment page's result is handed back by hand, after which the row shows 3 upvotes.
		shadowOf(deal).receiveResult(started.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		assertEquals("3", ((Button) row(9).findViewById(R.id.upvote_button)).getText().toString());

		// Menu item 0 on the comment page opens the flag dialog, whose view is the EditText for
		// the reason.
		shadowOf(comment).getOptionsMenu().performIdentifierAction(0, 0);
		AlertDialog flag = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(flag).getView()).setText("Spam");
		flag.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.waitUntil(() -> comment.isFinishing());
		// After the flag, comment 500 no longer appears in the server's deal_data.
		assertFalse(StandIn.request("GET", "shopalerts/app/deal_data?deal_id=100&user_id=" + uid).contains("\"deal_comment_id\":500"));
		shadowOf(deal).receiveResult(started.intent, shadowOf(comment).getResultCode(), shadowOf(comment).getResultIntent());
		// The second result removes the flagged comment's row, taking the list from 11 rows to 10.
		assertEquals(10, list.getAdapter().getCount());
	}

	@Test
	public void addACommentOpensThePostPageAndTheNewCommentAppears() throws Exception {
		DealActivity deal = open(100, 11);

		// Row 7 is the comment button row, which starts PostDealCommentActivity for a result.
		row(7).findViewById(R.id.deal_comment_button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(deal).getNextStartedActivityForResult();
		Activity post = Robolectric.buildActivity(PostDealCommentActivity.class, delivered(started.intent)).setup().get();
		((EditText) post.findViewById(R.id.deal_comment_edit_text)).setText("Ask for the blue sticker");
		post.findViewById(R.id.post_button).performClick();
		StandIn.waitUntil(() -> post.isFinishing());
		shadowOf(deal).receiveResult(started.intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		// The new comment is added as row 11, after the two existing comments.
		assertEquals("Ask for the blue sticker", ((TextView) row(11).findViewById(R.id.comment_text_view)).getText().toString());
	}

	@Test
	public void upvoteOnACommentRowIsRolledBackWhenTheServerFails() throws Exception {
		open(100, 11);
		Button upvote = row(10).findViewById(R.id.upvote_button);

		// The count shows at once; the wait confirms that the server stored upvotes 1.
		upvote.performClick();
		assertEquals("1", upvote.getText().toString());
		StandIn.waitUntil(() -> StandIn.request("GET", "shopalerts/app/deal_data?deal_id=100&user_id=" + uid).contains("\"upvotes\":1"));
		// With StandIn stopped the next vote fails: the label first drops to empty, then returns
		// to 1 when the failure is handled.
		StandIn.stop();
		upvote.performClick();
		assertEquals("", upvote.getText().toString());
		StandIn.waitUntil(() -> upvote.getText().toString().equals("1"));
	}

	private DealActivity open(long dealId, int rows) throws Exception {
		Intent i = new Intent().putExtra(DealActivity.EXTRA_DEAL, SharedData.getInstance().getDeal(dealId));
		controller = Robolectric.buildActivity(DealActivity.class, delivered(i)).setup();
		list = find(controller.get().findViewById(R.id.container));
		// The adapter reaching the expected count marks the end of loading; the wait goes on while
		// the count does not match.
		StandIn.waitUntil(() -> list.getAdapter().getCount() == rows);
		return controller.get();
	}

	/** The intent as the system hands it to the started activity: parcelled, so the deal is a copy. */
	private static Intent delivered(Intent i) {
		// Writing to a Parcel and reading it back runs each extra's parceling code;
		// setDataPosition(0) rewinds before the read, and recycle returns the Parcel to its pool.
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	private View row(int position) {
		// Builds a new row view on each call, with no recycled view, so it reflects the adapter's
		// current data rather than being the view on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private List<String> rows() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Simple class names let the rows be compared as a list of view types.
			names.add(row(i).getClass().getSimpleName());
		}
		return names;
	}

	private String latestDialogTitle() {
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString();
	}

	/** Loads home_data into SharedData as the home screen's refresh does; returns the Saved tab's deal ids. */
	private List<Long> savedTabAfterRefresh() throws Exception {
		StandIn.loadHomeData(uid);
		List<Long> ids = new ArrayList<Long>();
		// Deals matching the likedByCurrentUser criterion are the ones listed in the Saved tab.
		for (SAPI.Deal d : SharedData.getInstance().getDealsWithDealCriteria("likedByCurrentUser")) {
			ids.add(d.dealId);
		}
		return ids;
	}

	/**
	 * Depth-first search for the first ListView, the root included, or null if there is none.
	 */
	private static ListView find(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = find(((ViewGroup) v).getChildAt(i));
			if (l != null) {
				return l;
			}
		}
		return null;
	}
}
