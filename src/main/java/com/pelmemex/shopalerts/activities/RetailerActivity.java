package com.pelmemex.shopalerts.activities;

import android.os.Bundle;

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
		// Without a retailer the activity keeps its default title, and the fragment still receives
		// null.
		if (retailer != null) {
			setTitle(retailer.name);
		}

		setContentView(R.layout.activity_deal);

		// RetailerFragment is a support fragment, so it goes through getSupportFragmentManager(),
		// unlike hosts that use getFragmentManager().
		if (savedInstanceState == null) {
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.container, RetailerFragment.newInstance(retailer))
			.commit();
		}

		showUpButton();
	}
}
