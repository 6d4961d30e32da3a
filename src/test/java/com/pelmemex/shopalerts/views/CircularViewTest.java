/*
 * Opens the deal page of a weekly-ad circular from a home banner action and checks its page
 * viewer. It checks that the first page image loads, that the counter reads correctly, that saving
 * a page reaches the server and can be undone, and that share builds a subject and text. Home data
 * is fetched from the server into SharedData before each test. The asserts refetch it to see the
 * liked pages the server now holds. Native graphics mode gives real bitmap decoding for the page
 * images.
 */
package com.pelmemex.shopalerts.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.DealActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.models.SAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircularViewTest {
	private String uid;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		uid = StandIn.newUser();
		// Loads the home data into SharedData before any screen is built.
		SharedData.initializeFromHomeDataResponse(home());
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void circularDealShowsItsPagesAndLikesAndSharesThem() throws Exception {
		// The home banner's weekly-ad action opens the deal page.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		// Item 1 of the first section's banner carries the action that opens the deal page.
		ActionDispatcher.from(home).run(home().filters.get(0).sections.get(0).banner.items.get(1).action);
		Intent i = shadowOf(home).getNextStartedActivity();
		// Round-trips the intent through a Parcel, so its extras must survive parceling as they
		// would between real activities.
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Activity deal = Robolectric.buildActivity(DealActivity.class, Intent.CREATOR.createFromParcel(p)).setup().get();
		// The pager sits two levels below the CircularView.
		CircularView circular = (CircularView) deal.findViewById(R.id.circular_view_pager).getParent().getParent();
		ImageView firstPage = (ImageView) ((ViewGroup) circular.viewPager.getChildAt(0)).getChildAt(0);
		StandIn.waitUntil(() -> {
			// Advances the main looper 250 ms per pass, so image-loading callbacks run until the
			// first page has a drawable.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return firstPage.getDrawable() != null;
		});
		assertEquals("1 of 3", circular.pageTextView.getText().toString());

		// Index 2 is the third page, shown as "3 of 3".
		circular.viewPager.setCurrentItem(2);
		circular.savePageButton.performClick();
		assertEquals("Saved page", circular.savePageButton.getText().toString());
		assertEquals("3 of 3", circular.pageTextView.getText().toString());
		// The server now holds liked page 2 for the deal at index 1, and liking a page marks the
		// deal as liked.
		StandIn.waitUntil(() -> Arrays.asList(2L).equals(home().deals.get(1).likedPages));
		assertTrue(home().deals.get(1).likedByCurrentUser);

		// A second click unsaves the page.
		circular.savePageButton.performClick();
		assertEquals("Save page", circular.savePageButton.getText().toString());
		StandIn.waitUntil(() -> home().deals.get(1).likedPages.isEmpty());

		// Sharing starts an activity whose extras are read from the deal activity's shadow.
		circular.findViewById(R.id.share_button).performClick();
		Intent share = shadowOf(deal).getNextStartedActivity();
		assertEquals("Greenleaf weekly ad", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Greenleaf Grocers' weekly ad", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	private SAPI.HomeDataResponse home() throws Exception {
		return SAPI.HomeDataResponse.fromJson(new JSONObject(StandIn.request("GET", "shopalerts/app/home_data?user_id=" + uid)));
	}
}
