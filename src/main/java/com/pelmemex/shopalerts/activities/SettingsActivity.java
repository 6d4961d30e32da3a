package com.pelmemex.shopalerts.activities;

import android.os.Bundle;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.fragments.NotificationSettingsFragment;
import com.pelmemex.shopalerts.fragments.SettingsFragment;

/**
 * The notification settings opened from the side menu ("Notifications"): SettingsFragment's
 * switches (daily, weekend, nearby) above NotificationSettingsFragment's (nearby, malls, stores).
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		if (savedInstanceState == null) {
			// Both fragments are added in one transaction to two different containers, and only on
			// first creation.
			getFragmentManager()
			.beginTransaction()
			.add(R.id.flSettings, new SettingsFragment())
			.add(R.id.container, new NotificationSettingsFragment())
			.commit();
		}

		showUpButton();
	}
}
