/*
 * Checks the Saved tab of HomeActivity. It shows its empty-state image until a deal is liked
 * through SharedData, then hides the image and lists the one liked deal.
 */
package com.pelmemex.shopalerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.HomeActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.models.SAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DealsWaterfallFragmentTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void savedTabShowsItsEmptyImageUntilADealIsLiked() throws Exception {
		StandIn.newUser();
		// The old list is kept so that, by identity, the test can tell when the home load replaces
		// SharedData's deals.
		final List<SAPI.Deal> earlier = SharedData.getInstance().deals;
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Three seconds covers the wait of up to 2 s for a location before home_data is requested.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StandIn.waitUntil(() -> SharedData.getInstance().deals != earlier && saved(home) != null);
		DealsWaterfallFragment saved = saved(home);
		assertEquals(View.VISIBLE, saved.ivNoSavedDeals.getVisibility());

		// Liking deal 100 must update the Saved tab within the 100 ms the looper is then advanced.
		SharedData.getInstance().setDealLikeStatus(100L, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

		assertEquals(View.GONE, saved.ivNoSavedDeals.getVisibility());
		assertEquals(1, saved.sgvDeals.getChildCount());
	}

	/**
	 * Returns the first child fragment of the home content fragment that has a view and whose
	 * filter asks for deals liked by the current user, or null.
	 */
	private DealsWaterfallFragment saved(HomeActivity home) {
		for (Fragment f : home.getSupportFragmentManager().findFragmentById(R.id.flHomeContent).getChildFragmentManager().getFragments()) {
			SAPI.Filter filter = (SAPI.Filter) f.getArguments().getSerializable("filter");
			if (f.getView() != null && "likedByCurrentUser".equals(filter.dealCriteria)) {
				return (DealsWaterfallFragment) f;
			}
		}
		return null;
	}
}
