/*
 * Tests CircularActivity, opened with EXTRA_DEAL_ID 101 after a new user's home data has been
 * loaded from the StandIn server. Each test starts StandIn itself, and tearDown stops it. The
 * first test checks the page count and store name in the action bar, saving a page and the SAVED
 * count in the options menu, and posting a comment that reaches the server. The second checks how
 * the first menu item switches between saved and all pages when the only saved page is unsaved.
 */
package com.pelmemex.shopalerts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.views.CommentView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircularActivityTest {

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void startedWithItsDealIdExtraItShowsAndSavesPages() throws Exception {
		StandIn.start();
		String uid = StandIn.newUser();
		// Loaded before the activity is built, so deal 101's data is present when the activity
		// starts.
		StandIn.loadHomeData(uid);

		Activity circular = Robolectric.buildActivity(CircularActivity.class,
				new Intent().putExtra(CircularActivity.EXTRA_DEAL_ID, 101L)).setup().get();
		// The first page is the pager's child at index 0, taken before its image has loaded.
		ImageView firstPage = (ImageView) ((ViewPager) circular.findViewById(R.id.circular_view_pager)).getChildAt(0);
		StandIn.waitUntil(() -> {
			// Each check advances the main looper clock by 250 ms, so delayed work posted there
			// gets its turn.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return firstPage.getDrawable() != null;
		});
		// "1 of 3" means the deal has three pages and the first is showing.
		assertEquals("1 of 3", circular.getActionBar().getSubtitle().toString());
		assertEquals("Greenleaf Grocers", circular.getActionBar().getTitle().toString());

		Button save = circular.findViewById(R.id.circular_save_page_button);
		save.performClick();
		// The label flips at once, before the server answers; the menu count is what the test
		// waits for.
		assertEquals("UNSAVE PAGE", save.getText().toString());
		StandIn.waitUntil(() -> shadowOf(circular).getOptionsMenu().getItem(0).getTitle().toString().equals("SAVED (1)"));

		// The deal's comments show, and a posted one reaches the server and is added below them.
		CommentView comments = circular.findViewById(R.id.circular_commentview);
		// In the CommentView, child 1 is the comments text and child 2 the compose row, whose
		// child 0 is the EditText and whose child 1 holds the send button.
		TextView shown = (TextView) comments.getChildAt(1);
		assertTrue(shown.getText().toString().startsWith("Priya: Page 2 has the produce specials."));
		ViewGroup compose = (ViewGroup) comments.getChildAt(2);
		((EditText) compose.getChildAt(0)).setText("Great prices on page 3");
		((ViewGroup) compose.getChildAt(1)).getChildAt(0).performClick();
		StandIn.waitUntil(() -> {
			// The looper is idled on each check so the posted answer can update the text.
			shadowOf(Looper.getMainLooper()).idle();
			return shown.getText().toString().contains("Ana: Great prices on page 3");
		});
		// The comment is on the server too: deal_data for deal 101 and this user contains it.
		assertTrue(StandIn.request("GET", "shopalerts/app/deal_data?deal_id=101&user_id=" + uid).contains("Great prices on page 3"));
	}

	@Test
	public void savedViewLeftWithNoSavedPageStillLeadsBackToAllPages() throws Exception {
		StandIn.start();
		StandIn.loadHomeData(StandIn.newUser());
		Activity circular = Robolectric.buildActivity(CircularActivity.class,
				new Intent().putExtra(CircularActivity.EXTRA_DEAL_ID, 101L)).setup().get();
		Button save = circular.findViewById(R.id.circular_save_page_button);
		save.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 0 switches to the saved pages; with one page saved, the subtitle reads "1 of 1".
		shadowOf(circular).getOptionsMenu().performIdentifierAction(shadowOf(circular).getOptionsMenu().getItem(0).getItemId(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 of 1", circular.getActionBar().getSubtitle().toString());

		// Unsaving the only saved page leaves the saved view empty, so item 0 must read VIEW ALL
		// and stay enabled to lead back.
		save.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MenuItem viewAll = shadowOf(circular).getOptionsMenu().getItem(0);
		assertEquals("VIEW ALL", viewAll.getTitle().toString());
		assertTrue(viewAll.isEnabled());
		shadowOf(circular).getOptionsMenu().performIdentifierAction(viewAll.getItemId(), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 of 3", circular.getActionBar().getSubtitle().toString());
		// Back on all pages, item 0 is disabled because no page is saved.
		assertFalse(shadowOf(circular).getOptionsMenu().getItem(0).isEnabled());
	}
}
