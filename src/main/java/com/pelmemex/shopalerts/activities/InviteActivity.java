package com.pelmemex.shopalerts.activities;

import android.os.Bundle;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.fragments.InviteFragment;

/**
 * Hosts InviteFragment, which reads the invite extras from this activity's intent and finishes it once
 * the SMS has been sent.
 */
public class InviteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_deal);

		// Added only on first creation; on recreation the fragment manager restores it.
		if (savedInstanceState == null) {
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container, new InviteFragment())
			.commit();
		}

		showUpButton();
	}
}
