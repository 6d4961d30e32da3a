/*
 * Checks HomeActivity's home screen through a failed first load and a retry from the error toast.
 * It also covers a cached second start, a detached and re-attached home fragment, the search menu
 * item, and favorites the server did not take. Each test starts the server itself, and the memory
 * reset in setup is reused mid-test to copy a fresh process. waitForHomeData advances the main
 * looper past the location wait, then polls until the loading toast hides. assertShowsTabsAndDeals
 * reads the tab titles and the All tab's texts.
 */
package com.pelmemex.shopalerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.HomeActivity;
import com.pelmemex.shopalerts.adapters.SmartFragmentStatePagerAdapter;
import com.pelmemex.shopalerts.core.SharedData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	// Each test starts as a new process would: no home data in memory.
	@Before
	public void emptyMemory() {
		SharedData.getInstance().deals = null;
		SharedData.getInstance().filters = null;
	}

	@After
	public void stopServer() {
		StandIn.stop();
	}

	@Test
	public void serverDownShowsTheErrorToastAndItsTapRetries() throws Exception {
		StandIn.start();
		// A user is made first and then the server is stopped, so the first home load fails and
		// the error toast shows.
		StandIn.newUser();
		StandIn.stop();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		View errorToast = home.findViewById(R.id.error_toast);
		waitForHomeData(home);
		assertEquals(View.VISIBLE, errorToast.getVisibility());

		StandIn.start();
		StandIn.newUser();
		errorToast.performClick();
		waitForHomeData(home);
		assertEquals(View.GONE, errorToast.getVisibility());
		assertEquals(Arrays.asList("All", "New", "Saved"), texts(home.findViewById(R.id.pstsTabs)));
	}

	@Test
	public void secondStartWithinCacheExpiryShowsTheCachedHomeWithoutNetwork() throws Exception {
		StandIn.start();
		StandIn.newUser();
		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
		waitForHomeData(first.get());
		// The first run leaves its home data cached. With the server stopped and memory cleared,
		// the second start can show only that cache, which must still be within its expiry.
		first.pause().stop().destroy();
		StandIn.stop();
		emptyMemory();

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertShowsTabsAndDeals(home);
	}

	@Test
	public void searchTurnsOnWhenTheFirstHomeDataArrives() throws Exception {
		StandIn.start();
		StandIn.newUser();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Item 0 is search; it stays disabled until the first home data arrives.
		assertFalse(shadowOf(home).getOptionsMenu().getItem(0).isEnabled());
		waitForHomeData(home);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(home).getOptionsMenu().getItem(0).isEnabled());
	}

	@Test
	public void homeViewMadeAgainShowsItsTabsAndDeals() throws Exception {
		StandIn.start();
		StandIn.newUser();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		waitForHomeData(home);
		FragmentManager fm = home.getSupportFragmentManager();
		Fragment homeFragment = fm.findFragmentById(R.id.flHomeContent);
		// Detaching and then attaching destroys and rebuilds the fragment's view while keeping the
		// instance, so the new view must fill in its tabs and deals again.
		fm.beginTransaction().detach(homeFragment).commitNow();
		fm.beginTransaction().attach(homeFragment).commitNow();
		waitForHomeData(home);
		assertShowsTabsAndDeals(home);
	}

	@Test
	public void favoritesTheServerDidNotTakeAreSentAgainOnRetry() throws Exception {
		StandIn.start();
		StandIn.newUser();
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		waitForHomeData(home.get());
		StandIn.stop();
		// A store starred on another screen, as the search screen's star does.
		SharedData.getInstance().setPreviousFavoriteRetailerIds(SharedData.getInstance().getFavoriteRetailerIds(), "search_view");
		// The favorites become [3], with the old list saved as the previous one from "search_view"
		// and needsRefresh set. The resume that follows tries to send them and fails with the
		// server down.
		SharedData.getInstance().favoriteRetailerIds = new ArrayList<Long>(Arrays.asList(3L));
		SharedData.getInstance().setNeedsRefresh(true);
		home.pause().resume();
		View errorToast = home.get().findViewById(R.id.error_toast);
		StandIn.waitUntil(() -> errorToast.getVisibility() == View.VISIBLE);
		// The previous list stays set after the failure, which lets the retry send the favorites
		// again.
		assertNotNull(SharedData.getInstance().getPreviousFavoriteRetailerIds());

		StandIn.start();
		String userId = StandIn.newUser();
		errorToast.performClick();
		// The retry has worked once the server's home data for the user lists [3] as favorite
		// retailer IDs.
		StandIn.waitUntil(() -> "[3]".equals(new JSONObject(StandIn.request("GET", "shopalerts/app/home_data?user_id=" + userId))
				.getJSONArray("fav_ret_ids").toString()));
	}

	private static void assertShowsTabsAndDeals(HomeActivity home) {
		assertEquals(Arrays.asList("All", "New", "Saved"), texts(home.findViewById(R.id.pstsTabs)));
		ViewPager pager = home.findViewById(R.id.vp_content);
		// Position 0 is the All tab; its fragment comes from the adapter's registered set, so it
		// must already exist.
		View allTab = ((SmartFragmentStatePagerAdapter) pager.getAdapter()).getRegisteredFragment(0).getView();
		assertTrue(texts(allTab).containsAll(Arrays.asList("Top picks", "20% off paperbacks", "Weekly ad")));
	}

	/** home_data waits up to 2 s for a location fix, which never comes here, then asks the server. */
	private static void waitForHomeData(HomeActivity home) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The loading toast hides when the load ends, whether it succeeded or failed.
		StandIn.waitUntil(() -> home.findViewById(R.id.loading_toast).getVisibility() == View.GONE);
	}

	/**
	 * Collects the text of every TextView in the tree in pre-order, so a parent's text comes
	 * before its children's.
	 */
	private static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return texts;
	}
}
