/*
 * Walks through WhatsNewDialog shown as a fragment. Its pager holds three pages, and its single
 * button reads "Next" until the last page, where it reads "Got it". The last tap runs the action
 * given to newInstance and removes the dialog. The test starts the server and a new user itself,
 * and @After stops the server.
 */
package com.pelmemex.shopalerts.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.FavoritesActivity;
import com.pelmemex.shopalerts.models.SAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhatsNewDialogTest {

	@After
	public void stop() {
		StandIn.stop();
	}

	@Test
	public void thePagesLeadToTheAuthActionAndTheEnd() throws Exception {
		StandIn.start();
		StandIn.newUser();
		SAPI.Action authAction = new SAPI.Action();
		authAction.actionType = SAPI.ActionType.NAVTOFAVORITES;
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		WhatsNewDialog dialog = WhatsNewDialog.newInstance(authAction, false);
		dialog.show(host.getSupportFragmentManager(), "whats_new");
		// Lets the fragment transaction and dialog creation run, so getDialog and its views exist.
		shadowOf(Looper.getMainLooper()).idle();

		Button next = dialog.getDialog().findViewById(R.id.btnWhatsNew);
		ViewPager pager = dialog.getDialog().findViewById(R.id.vpWhatsNew);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("Next", next.getText().toString());
		// Two taps from page 0 move to pages 1 and 2; each idle lets the pager settle before its
		// position is read.
		for (int page = 1; page < 3; page++) {
			next.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(page, pager.getCurrentItem());
		}
		assertEquals("Got it", next.getText().toString());

		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The NAVTOFAVORITES action opens FavoritesActivity from the host.
		assertEquals(FavoritesActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertNull(host.getSupportFragmentManager().findFragmentByTag("whats_new"));
	}
}
