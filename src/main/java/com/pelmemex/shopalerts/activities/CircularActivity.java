/*
 * Hosts a CircularFragment for the deal id in EXTRA_DEAL_ID, and the action bar's up arrow simply
 * finishes the activity.
 */
package com.pelmemex.shopalerts.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.fragments.CircularFragment;

public class CircularActivity extends Activity {

	public static final String EXTRA_DEAL_ID = "extra_deal_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// -1 stands for a missing extra and is passed on to the fragment as is.
		Long dealId = getIntent().getLongExtra(EXTRA_DEAL_ID, -1);
		
		setContentView(R.layout.activity_circular);

		// Added only on a fresh start. After recreation the fragment manager restores the
		// fragment, so adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container,
					CircularFragment.newInstance(dealId))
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
		// Up closes this screen rather than starting a parent activity.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
