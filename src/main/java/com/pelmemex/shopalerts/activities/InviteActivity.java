package com.pelmemex.shopalerts.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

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

		if (savedInstanceState == null) {
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container, new InviteFragment())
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
