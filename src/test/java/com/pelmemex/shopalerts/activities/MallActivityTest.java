/*
 * After StandIn is started, a user is created, and home data is loaded into SharedData, opens
 * MallActivity for mall 10. It checks that a DealsWaterfallFragment receives deals 100, 101, 103,
 * 104 and 105 in that order. It also checks that the image at the top of the waterfall gets a
 * drawable.
 */
package com.pelmemex.shopalerts.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.fragments.DealsWaterfallFragment;
import com.pelmemex.shopalerts.models.SAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MallActivityTest {

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		String userId = StandIn.newUser();
		// Fills SharedData, where the test looks up mall 10.
		StandIn.loadHomeData(userId);
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void mallPageShowsItsImageOverAWaterfallOfItsDeals() throws Exception {
		Intent open = new Intent(RuntimeEnvironment.getApplication(), MallActivity.class)
				.putExtra("mall", SharedData.getInstance().getMallWithId(10L));
		MallActivity mall = Robolectric.buildActivity(MallActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// The waterfall is a child fragment of the fragment in the container, not a direct
		// fragment of the activity.
		Fragment waterfall = mall.getSupportFragmentManager().findFragmentById(R.id.container)
				.getChildFragmentManager().findFragmentById(R.id.mall_fragment_view);
		assertEquals(DealsWaterfallFragment.class, waterfall.getClass());
		List<Long> dealIds = new ArrayList<Long>();
		// Reads the deals given in the fragment's arguments, so this checks what was passed in,
		// not what is drawn.
		for (SAPI.Deal deal : (List<SAPI.Deal>) waterfall.getArguments().getSerializable("deals")) {
			dealIds.add(deal.dealId);
		}
		// ArrayList.toString gives this exact form, so both the ids and their order count.
		assertEquals("[100, 101, 103, 104, 105]", dealIds.toString());

		// The header is the first child of the grid, and the image is the header's first child.
		ViewGroup header = (ViewGroup) ((ViewGroup) waterfall.getView().findViewById(R.id.sgvDeals)).getChildAt(0);
		final ImageView image = (ImageView) header.getChildAt(0);
		// Picasso hands decoded images over in batches on a delay, so the clock has to move on.
		StandIn.waitUntil(() -> {
			// Each poll moves the clock 250 ms before checking the drawable again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return image.getDrawable() != null;
		});
	}
}
