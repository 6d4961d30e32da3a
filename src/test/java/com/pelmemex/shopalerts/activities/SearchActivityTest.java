/*
 * Exercises SearchActivity's two lists, found by the fragment tags "retailers" and "malls", over
 * data from loadHomeData. It covers filtering by typed text, how mall rows show part of the
 * address, the empty view, and opening store and mall pages. The last test starts from
 * HomeActivity's search item instead and checks that a star tapped in search reaches the server
 * after home resumes. Counts after typing are awaited with StandIn.waitUntil, not read at once.
 */
package com.pelmemex.shopalerts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.models.SAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	/**
	 * Set anew for each test in setUp.
	 */
	private String userId;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		userId = StandIn.newUser();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	/**
	 * The starring test does not call this; there HomeActivity loads the data itself.
	 */
	private void fillSharedData() throws Exception {
		StandIn.loadHomeData(userId);
	}

	private ListView list(SearchActivity search, String tag) {
		View v = search.getSupportFragmentManager().findFragmentByTag(tag).getView();
		// A fragment's view is either the ListView or a group whose first child is it.
		return (ListView) (v instanceof ListView ? v : ((ViewGroup) v).getChildAt(0));
	}

	@Test
	public void searchBoxFiltersStoresAndMallsThatOpenTheirPages() throws Exception {
		fillSharedData();
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();

		((EditText) search.findViewById(R.id.etSearchFilter)).setText("o");
		StandIn.waitUntil(() -> list(search, "retailers").getCount() == 1 && list(search, "malls").getCount() == 1);

		// Store rows handle their own click, so the row view is clicked; mall rows below go
		// through the list's item click.
		list(search, "retailers").getAdapter().getView(0, null, list(search, "retailers")).performClick();
		Intent store = shadowOf(search).getNextStartedActivity();
		assertEquals(RetailerActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("Summit Outfitters", ((SAPI.Retailer) store.getSerializableExtra("retailer")).name);

		ListView malls = list(search, "malls");
		View row = ((ViewGroup) malls.getAdapter().getView(0, null, malls)).getChildAt(0);
		// A row shows the name, a newline, then a space and the address parts after the street.
		assertEquals("Oak Hill Mall\n Fairview, CA", ((TextView) row).getText().toString());
		malls.performItemClick(null, 0, malls.getItemIdAtPosition(0));
		Intent mall = shadowOf(search).getNextStartedActivity();
		assertEquals(MallActivity.class.getName(), mall.getComponent().getClassName());
		assertEquals("Oak Hill Mall", ((SAPI.Mall) mall.getSerializableExtra("mall")).name);
	}

	@Test
	public void mallsWithShortAddressesShowWhatTheirAddressHas() throws Exception {
		fillSharedData();
		for (SAPI.Mall mall : SharedData.getInstance().malls) {
			// Set before the activity is built so its rows use these addresses. For example, "100
			// River Rd, Springfield, C" shows " Springfield, C" after the name, while "12 Oak
			// Road" has no comma and leaves only the name and newline.
			mall.address = mall.name.equals("Oak Hill Mall") ? "12 Oak Road" : "100 River Rd, Springfield, C";
		}
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();

		ListView malls = list(search, "malls");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < malls.getCount(); i++) {
			rows.add(((TextView) ((ViewGroup) malls.getAdapter().getView(i, null, malls)).getChildAt(0)).getText().toString());
		}
		// containsAll, so row order does not matter.
		assertTrue(rows.containsAll(Arrays.asList("Oak Hill Mall\n", "Riverside Plaza\n Springfield, C")));
	}

	@Test
	public void searchWithNoMatchShowsNoMallsAndAnEmptySearchShowsAll() throws Exception {
		fillSharedData();
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();

		((EditText) search.findViewById(R.id.etSearchFilter)).setText("zzz");
		StandIn.waitUntil(() -> list(search, "retailers").getCount() == 0 && list(search, "malls").getCount() == 0);

		// With no match, the malls list shows its empty view.
		assertEquals(View.VISIBLE, list(search, "malls").getEmptyView().getVisibility());

		((EditText) search.findViewById(R.id.etSearchFilter)).setText("");
		// Clearing the text brings back all 4 stores and 2 malls.
		StandIn.waitUntil(() -> list(search, "retailers").getCount() == 4 && list(search, "malls").getCount() == 2);
	}

	@Test
	public void starringAStoreFromHomeSearchIsSentWhenHomeResumes() throws Exception {
		// Compared by identity, as in FavoritesActivityTest, to see home's refresh.
		final List<SAPI.Deal> earlier = SharedData.getInstance().deals;
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StandIn.waitUntil(() -> SharedData.getInstance().deals != earlier);
		final List<SAPI.Deal> before = SharedData.getInstance().deals;

		// The menu item with id 0 carries the search view; clicking it is what starts
		// SearchActivity.
		shadowOf(home.get()).getOptionsMenu().findItem(0).getActionView().performClick();
		Intent open = shadowOf(home.get()).getNextStartedActivity();
		home.pause();
		ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, open).setup();
		ListView stores = list(search.get(), "retailers");
		((ViewGroup) stores.getAdapter().getView(0, null, stores)).getChildAt(0).performClick();
		assertEquals("Added Brightside Electronics to favorites", ShadowToast.getTextOfLatestToast());
		// Search is destroyed before home resumes, the order in which the star is sent.
		search.pause().stop().destroy();

		home.resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StandIn.waitUntil(() -> SharedData.getInstance().deals != before);
		// The starred store has id 4 on the server.
		assertEquals("[4]", new JSONObject(StandIn.request("GET", "shopalerts/app/home_data?user_id=" + userId))
				.getJSONArray("fav_ret_ids").toString());
	}
}
