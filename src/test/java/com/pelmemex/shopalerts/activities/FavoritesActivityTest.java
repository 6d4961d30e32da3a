/*
 * Checks the favorites picker end to end through HomeActivity. The new user starts with store 2 as
 * favorite, an action of type 15 naming store 3 opens FavoritesActivity, and the picks made there
 * reach the server once HomeActivity resumes. Home is only paused while the picker runs. A home
 * refresh is detected by SharedData.getInstance().deals being replaced by a new list object.
 */
package com.pelmemex.shopalerts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

	@Before
	public void setUp() {
		StandIn.start();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void pickedStoresGoToTheServerOnTheWayHome() throws Exception {
		String userId = StandIn.newUser();
		StandIn.request("GET", "shopalerts/app/set_favorites?user_id=" + userId + "&fav_ret_ids=2");
		// Compared by identity below, so the wait ends when a new list is assigned, not when the
		// contents change.
		final List<SAPI.Deal> earlier = SharedData.getInstance().deals;
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		// Moves the main looper's clock three seconds ahead so delayed work posted by home can
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StandIn.waitUntil(() -> SharedData.getInstance().deals != earlier);
		final List<SAPI.Deal> before = SharedData.getInstance().deals;

		// retailer_ids [3] is the store the picker shows first and marked, as the checks below
		// confirm.
		ActionDispatcher.from(home.get()).run(SAPI.Action.fromJson(new JSONObject("{\"action_type\":15,\"retailer_ids\":[3]}")));
		Intent open = shadowOf(home.get()).getNextStartedActivity();
		home.pause();
		ActivityController<FavoritesActivity> favorites = Robolectric.buildActivity(FavoritesActivity.class, open).setup();
		ListView list = (ListView) favorites.get().getFragmentManager().findFragmentById(R.id.container).getView();

		// Below the header: the recently added store first and marked, then the others by name.
		assertEquals(3, list.getItemIdAtPosition(1));
		// Child 2 of a row is the mark: visible on row 1 (store 3) and invisible on row 3 (store
		// 2).
		assertEquals(View.VISIBLE, ((ViewGroup) list.getAdapter().getView(1, null, list)).getChildAt(2).getVisibility());
		assertEquals(View.INVISIBLE, ((ViewGroup) list.getAdapter().getView(3, null, list)).getChildAt(2).getVisibility());
		assertEquals(2, list.getItemIdAtPosition(3));
		// Store 2 was made a favorite by set_favorites, so its row starts checked.
		assertTrue(list.isItemChecked(3));

		// Row 3 (id 2) is unchecked and row 4 (id 1) checked; store 3 was only marked, never
		// checked, so the server ends with [1].
		list.performItemClick(null, 3, 2);
		list.performItemClick(null, 4, 1);
		// The picker is fully destroyed before home resumes, the order in which the picks are
		// sent.
		favorites.pause().stop().destroy();
		home.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StandIn.waitUntil(() -> SharedData.getInstance().deals != before);
		assertEquals("[1]", new JSONObject(StandIn.request("GET", "shopalerts/app/home_data?user_id=" + userId))
				.getJSONArray("fav_ret_ids").toString());
	}
}
