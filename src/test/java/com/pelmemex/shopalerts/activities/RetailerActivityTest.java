/*
 * Opens RetailerActivity for store 1 from SharedData and checks its list in order: a header with
 * likes and cover, bar buttons, a section title, a deal card, and an expert tip. It then checks
 * that tapping the deal card starts DealActivity for deal 100.
 */
package com.pelmemex.shopalerts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.views.BarButtonsView;
import com.pelmemex.shopalerts.views.ExpandedDealCardView;
import com.pelmemex.shopalerts.views.ExpertTipView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RetailerActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		String userId = StandIn.newUser();
		StandIn.loadHomeData(userId);
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void storePageShowsHeaderButtonsDealsAndTipsAndOpensTheDeal() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), RetailerActivity.class)
				.putExtra("retailer", SharedData.getInstance().getRetailerById(1L));
		RetailerActivity store = Robolectric.buildActivity(RetailerActivity.class, open).setup().get();
		// The list is the view of the fragment in the container.
		final ListView list = (ListView) store.getSupportFragmentManager().findFragmentById(R.id.container).getView();
		// The cover comes from one getView(0) call with no view to reuse, so the wait below
		// watches this row instance.
		final ImageView cover = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.ivCoverImage);
		// Picasso hands decoded images over in batches on a delay, so the clock has to move on.
		StandIn.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			// Six rows: header 0, buttons 1, title 2, deal card 3, tip 5; row 4 is not checked
			// here.
			return list.getAdapter().getCount() == 6 && cover.getDrawable() != null;
		});

		assertEquals("120", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvRetailerLikes)).getText());
		// The first button's label is the first child of the first child of the bar.
		assertEquals("Store info", ((TextView) ((ViewGroup) ((BarButtonsView) list.getAdapter().getView(1, null, list)).getChildAt(0)).getChildAt(0)).getText());
		assertEquals("Deals & Ads", ((TextView) list.getAdapter().getView(2, null, list)).getText());
		assertTrue(((TextView) ((ExpertTipView) list.getAdapter().getView(5, null, list)).getChildAt(0)).getText().toString()
				.contains("Members get an extra 5% off on Tuesdays."));

		((ExpandedDealCardView) list.getAdapter().getView(3, null, list)).dealView.performClick();
		// The deal travels as a Serializable extra under "extra_deal".
		Intent deal = shadowOf(store).getNextStartedActivity();
		assertEquals(DealActivity.class.getName(), deal.getComponent().getClassName());
		assertEquals(Long.valueOf(100), ((SAPI.Deal) deal.getSerializableExtra("extra_deal")).dealId);
	}
}
