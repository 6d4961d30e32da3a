package com.pelmemex.shopalerts.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;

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
		StandIn.loadHomeData(uid);

		Activity circular = Robolectric.buildActivity(CircularActivity.class,
				new Intent().putExtra(CircularActivity.EXTRA_DEAL_ID, 101L)).setup().get();
		ImageView firstPage = (ImageView) ((ViewPager) circular.findViewById(R.id.circular_view_pager)).getChildAt(0);
		StandIn.waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return firstPage.getDrawable() != null;
		});
		assertEquals("1 of 3", circular.getActionBar().getSubtitle().toString());

		Button save = circular.findViewById(R.id.circular_save_page_button);
		save.performClick();
		assertEquals("UNSAVE PAGE", save.getText().toString());
		StandIn.waitUntil(() -> shadowOf(circular).getOptionsMenu().getItem(0).getTitle().toString().equals("SAVED (1)"));
	}
}
