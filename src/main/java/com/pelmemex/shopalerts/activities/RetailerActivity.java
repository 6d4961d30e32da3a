package com.pelmemex.shopalerts.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.fragments.RetailerFragment;
import com.pelmemex.shopalerts.models.SAPI;

/**
 * Hosts RetailerFragment for the serialized retailer in EXTRA_RETAILER, titled with the retailer's
 * name. The extra may be null.
 */
public class RetailerActivity extends BaseActivity {
	public static final String EXTRA_RETAILER = "retailer";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SAPI.Retailer retailer = (SAPI.Retailer) getIntent().getSerializableExtra(EXTRA_RETAILER);
		if (retailer != null) {
			setTitle(retailer.name);
		}

		setContentView(R.layout.activity_deal);

		if (savedInstanceState == null) {
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.container, RetailerFragment.newInstance(retailer))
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
