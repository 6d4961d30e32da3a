package com.pelmemex.shopalerts.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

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
			getFragmentManager()
			.beginTransaction()
			.add(R.id.flSettings, new SettingsFragment())
			.add(R.id.container, new NotificationSettingsFragment())
			.commit();
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_TITLE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
