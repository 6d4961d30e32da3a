/*
 * Checks CashbackActivatedDialog on a bare activity: it shows the retailer's name in its loading
 * line and its percentage, and dims what is behind it by 0.7. A second dialog for the same
 * retailer dims by only 0.3, so state kept outside the first instance tells a repeat from a first
 * showing.
 */
package com.pelmemex.shopalerts.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.models.SAPI;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CashbackActivatedDialogTest {

	@Test
	public void showsTheRetailerThenClosesAndARepeatIsAbridged() {
		SAPI.RetailerInfo retailer = new SAPI.RetailerInfo();
		retailer.id = 7L;
		retailer.name = "Acme";
		retailer.cashbackPercentage = 2.5;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		CashbackActivatedDialog dialog = new CashbackActivatedDialog(host, retailer);
		dialog.show();

		assertEquals("Loading Acme...", ((TextView) dialog.findViewById(R.id.tvRetailerWebsiteLoading)).getText().toString());
		assertEquals("2.5%", ((TextView) dialog.findViewById(R.id.tvCashbackPercentage)).getText().toString());
		assertEquals(0.7f, dialog.getWindow().getAttributes().dimAmount, 0.001f);
		// Advancing the looper clock by 3 s lets the dialog's timed close run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(dialog.isShowing());

		CashbackActivatedDialog again = new CashbackActivatedDialog(host, retailer);
		again.show();
		assertEquals(0.3f, again.getWindow().getAttributes().dimAmount, 0.001f);
	}
}
