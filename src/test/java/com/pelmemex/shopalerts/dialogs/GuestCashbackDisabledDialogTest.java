/*
 * Checks GuestCashbackDisabledDialog against the cash-back preview it reads from the SharedData
 * singleton. The message names the pending total, and the primary button opens AccountActivity and
 * dismisses the dialog.
 */
package com.pelmemex.shopalerts.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.AccountActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.models.SAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuestCashbackDisabledDialogTest {

	@Test
	public void namesThePendingCashBackAndSignUpOpensTheAccountScreen() {
		SAPI.CashBackPreviewItem preview = new SAPI.CashBackPreviewItem();
		// The two amounts are cents and are summed: 1000 + 250 = 1250, shown as "$12.50".
		preview.baseAmount = 1000;
		preview.bonusAmount = 250;
		SharedData.getInstance().cashBackPreview = preview;
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		GuestCashbackDisabledDialog dialog = new GuestCashbackDisabledDialog(host);
		dialog.show();

		assertEquals("You must create an account to claim your $12.50 Cash Back and continue earning Cash Back",
				((TextView) dialog.findViewById(R.id.tvGuestCashbackDisabledMsg)).getText().toString());

		dialog.findViewById(R.id.btnPrimary).performClick();
		// The started intent is read from the host's shadow, so the dialog must start the screen
		// through its host activity.
		assertEquals(AccountActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		assertFalse(dialog.isShowing());
	}
}
