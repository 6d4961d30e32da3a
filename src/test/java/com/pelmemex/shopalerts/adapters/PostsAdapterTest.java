/*
 * Shows the posts list through PostsListFragmentTest.Host for a new user and waits for its two
 * posts. It then checks two actions. A like changes the count shown at once and the server's liked
 * flag later, and a second tap undoes both. Flagging through the popup menu and the confirm dialog
 * removes the post from the list and from what post_data returns for that user.
 */
package com.pelmemex.shopalerts.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.fragments.PostsListFragmentTest;
import com.pelmemex.shopalerts.models.SAPI;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class PostsAdapterTest {
	private String userId;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		userId = StandIn.newUser();
		list = (ListView) Robolectric.buildActivity(PostsListFragmentTest.Host.class).setup().get().findViewById(R.id.lvPosts);
		// Every test relies on both posts being loaded first.
		StandIn.waitUntil(() -> list.getCount() == 2);
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void likeThenUnlike() throws Exception {
		// Row 1 is post 300, which starts with 1 like.
		TextView likes = (TextView) list.getChildAt(1).findViewById(R.id.tvNumberLikes);

		list.getChildAt(1).findViewById(R.id.rlLike).performClick();
		// The count changes before the server does, so the server state is polled afterwards.
		assertEquals("2", likes.getText().toString());
		StandIn.waitUntil(() -> serverPost(300).getBoolean("liked"));

		list.getChildAt(1).findViewById(R.id.rlLike).performClick();
		assertEquals("1", likes.getText().toString());
		StandIn.waitUntil(() -> !serverPost(300).getBoolean("liked"));
	}

	@Test
	public void flaggedPostGoesAway() throws Exception {
		list.getChildAt(0).findViewById(R.id.btnMore).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The popup's listener is called directly with the flag item, as a tap on that item would.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_flag));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		StandIn.waitUntil(() -> list.getCount() == 1);
		// Post 300 is left at row 0, so the flagged row 0 was post 301.
		assertEquals(Long.valueOf(300), ((SAPI.Post) list.getItemAtPosition(0)).postId);
		// null here means post_data no longer lists post 301 for this user.
		assertNull(serverPost(301));
	}

	/** The post as post_data gives it to this user now, or null when it is not given. */
	private JSONObject serverPost(long id) throws Exception {
		// Asks the server on every call, so each waitUntil poll sees its current state.
		JSONArray posts = new JSONObject(StandIn.request("GET", "shopalerts/app/post_data?user_id=" + userId)).getJSONArray("posts");
		for (int i = 0; i < posts.length(); i++) {
			if (posts.getJSONObject(i).getLong("post_id") == id) {
				return posts.getJSONObject(i);
			}
		}
		return null;
	}
}
