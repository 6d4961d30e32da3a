/*
 * Shows a DealFragment for the SAPI.Deal serialized in EXTRA_DEAL and puts the deal's retailer
 * logo in the action bar. Tapping the logo logs a RETAILER_CLICKED event and opens
 * RetailerActivity for that retailer. The fragment is added under a tag so that onActivityResult
 * can find it and forward results to it.
 */
package com.pelmemex.shopalerts.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.fragments.DealFragment;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.views.RetailerLogoView;

import java.util.HashMap;

public class DealActivity extends BaseActivity {

	public static final String EXTRA_DEAL = "extra_deal";
	public static final String TAG_DEAL_FRAGMENT = "deal";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final SAPI.Deal deal = (SAPI.Deal) getIntent().getSerializableExtra(EXTRA_DEAL);

		setContentView(R.layout.activity_deal);

		// The tag is what onActivityResult looks up. The fragment is added only on a fresh start,
		// because a recreated activity gets it back from the fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.container,
					DealFragment.newInstance(deal),
					TAG_DEAL_FRAGMENT)
					.commit();
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_USE_LOGO);
			// The logo is sized to the action bar height, so it is skipped when no positive height
			// is reported.
			if (getActionBarHeight() > 0) {
				SAPI.Retailer retailer = null;
				// With no deal extra, or no retailer known for its id in SharedData, retailer
				// stays null and the action bar shows no custom view.
				if (deal != null) {
					retailer = SharedData.getInstance().getRetailerById(deal.retailerId);
				}
				if (retailer != null) {
					RetailerLogoView retailerLogoView = new RetailerLogoView(this);
					// The logo fills the action bar's height, centered, with 5dp of padding above
					// and below.
					retailerLogoView.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, getActionBarHeight(), Gravity.CENTER));
					retailerLogoView.setPadding(0, Utils.dpToPx(5), 0, Utils.dpToPx(5));
					retailerLogoView.setRetailer(retailer, getActionBarHeight());
					retailerLogoView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The event records which retailer and deal were tapped, and that the
							// tap came from the deal screen.
							HashMap<String, Object> extras = new HashMap<String, Object>();
							extras.put("retailer_id", deal.retailerId);
							extras.put("deal_id", deal.dealId);
							extras.put("view_source", "deal_view");

							Analytics.logActivity(Analytics.ActivityType.RETAILER_CLICKED, extras);

							// The retailer is looked up again at tap time, so RetailerActivity
							// gets whatever SharedData holds at that moment.
							SAPI.Retailer retailer = SharedData.getInstance().getRetailerById(deal.retailerId);
							startActivity(new Intent(DealActivity.this, RetailerActivity.class).putExtra(RetailerActivity.EXTRA_RETAILER, retailer));
						}
					});
					actionBar.setCustomView(retailerLogoView);
				}
			}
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results reaching this activity are handed to the deal fragment found by tag; nothing
		// happens if it is not attached.
		Fragment f = getSupportFragmentManager().findFragmentByTag(TAG_DEAL_FRAGMENT);
		if (f != null)
			f.onActivityResult(requestCode, resultCode, data);
	}
}
