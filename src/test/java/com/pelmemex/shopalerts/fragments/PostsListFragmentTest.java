/*
 * Checks the posts list fragment against StandIn's post data: first-page content and card types,
 * filtering by store, pull-to-refresh, paging on scroll, and the compose action. Host adds a
 * PostsListFragment to its content view, made for the store in the retailer extra or for every
 * store when the extra is absent. open builds it and waits until the list has rows. setUp makes a
 * fresh user for each test, whose id savePost uses. StandIn starts with two posts: 301 (text)
 * above 300 (photo).
 */
package com.pelmemex.shopalerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PostsListFragmentTest {

	/** The program opens no screen with the list in this version, so a plain activity hosts it. */
	public static class Host extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Without the extra the fragment gets null rather than getLongExtra's default of 0.
			Long retailerId = getIntent().hasExtra("retailer") ? getIntent().getLongExtra("retailer", 0) : null;
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, PostsListFragment.newInstance(retailerId)).commit();
		}
	}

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

	@Test
	public void firstPageShowsTextAndPhotoCardsNewestFirst() throws Exception {
		final ListView list = open(new Intent());

		assertEquals(2, list.getCount());
		StandIn.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso hands over its pictures in timed batches
			return picture(list, 0).getDrawable() != null && picture(list, 1).getDrawable() != null;
		});
		assertEquals(SAPI.PostType.TEXT, post(list, 0).postType);
		assertEquals("Anyone seen good TV deals this week?", text(list, 0, R.id.tvText));
		assertEquals(SAPI.PostType.PHOTO, post(list, 1).postType);
		assertEquals("Fresh peaches are on sale today", text(list, 1, R.id.tvText));
		assertEquals("1", text(list, 1, R.id.tvNumberLikes));
		assertEquals("1", text(list, 1, R.id.tvNumberComments));
	}

	@Test
	public void listMadeForAStoreShowsOnlyItsPosts() throws Exception {
		ListView list = open(new Intent().putExtra("retailer", 2L));

		// Store 2 has only post 300.
		assertEquals(1, list.getCount());
		assertEquals(Long.valueOf(300), post(list, 0).postId);
	}

	@Test
	public void pullToRefreshPutsNewerPostsOnTop() throws Exception {
		final ListView list = open(new Intent());
		long newId = savePost("Newer");

		SwipeRefreshLayout srl = (SwipeRefreshLayout) list.getParent();
		// SwipeRefreshLayout has no getter for its listener, so reflection reads mListener and
		// onRefresh is called directly in place of a swipe.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(srl)).onRefresh();
		// Two starting posts plus the new one.
		StandIn.waitUntil(() -> list.getCount() == 3);

		assertEquals(Long.valueOf(newId), post(list, 0).postId);
		assertEquals(Long.valueOf(301), post(list, 1).postId);
	}

	@Test
	public void scrollingToTheEndAppendsOlderPosts() throws Exception {
		// 20 new posts plus the two starting ones make 22.
		for (int i = 0; i < 20; i++) {
			savePost("Post" + i);
		}
		final ListView list = open(new Intent());

		StandIn.waitUntil(() -> {
			// Each poll selects the last row, which can start the next page's load, until all 22
			// are in.
			list.setSelection(list.getCount() - 1);
			return list.getCount() == 22;
		});

		for (int i = 1; i < 22; i++) {
			// Ids fall strictly down the list, newest first, ending with the oldest starting post
			// 300.
			assertTrue(post(list, i - 1).postId > post(list, i).postId);
		}
		assertEquals(Long.valueOf(300), post(list, 21).postId);
	}

	@Test
	public void composeOpensUploadForTheListsStore() throws Exception {
		ListView list = open(new Intent().putExtra("retailer", 2L));
		Activity host = (Activity) list.getContext();

		// Item 0 of the host's options menu is compose; its action view takes the click.
		MenuItem compose = shadowOf(host).getOptionsMenu().getItem(0);
		assertTrue(compose.isEnabled());
		compose.getActionView().performClick();

		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(UploadPostActivity.class.getName(), started.getComponent().getClassName());
		// The list's store id is passed on to the upload screen.
		assertEquals(2L, started.getLongExtra("extra_retailer_id", 0));
	}

	private ListView open(Intent intent) throws Exception {
		Activity host = Robolectric.buildActivity(Host.class, intent).setup().get();
		final ListView list = (ListView) host.findViewById(R.id.lvPosts);
		StandIn.waitUntil(() -> list.getCount() > 0);
		return list;
	}

	private long savePost(String text) throws Exception {
		// Saves a text post (post_type 1) with retailer_id 0 and returns the new post_id; text
		// goes into the query as is, so callers pass single words.
		return new JSONObject(StandIn.request("POST", "shopalerts/app/save_post?user_id=" + userId
				+ "&retailer_id=0&post_type=1&image_url=x&text=" + text)).getLong("post_id");
	}

	private static SAPI.Post post(ListView list, int position) {
		return (SAPI.Post) list.getItemAtPosition(position);
	}

	private static ImageView picture(ListView list, int position) {
		// getChildAt counts laid-out rows, not adapter positions, so these helpers only reach rows
		// on screen.
		return (ImageView) list.getChildAt(position).findViewById(R.id.ivPostPhoto);
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}
}
