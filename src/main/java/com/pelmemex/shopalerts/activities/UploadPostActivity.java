package com.pelmemex.shopalerts.activities;

import android.net.Uri;
import android.os.Bundle;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.fragments.UploadPostFragment;

/**
 * Hosts UploadPostFragment, which draws its own action bar (the theme has none), reads the retailer
 * id from this activity's intent and sets the result.
 */
public class UploadPostActivity extends BaseActivity implements UploadPostFragment.OnFragmentInteractionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_deal);

		// showUpButton is not called, because the theme has no action bar and the fragment draws
		// its own.
		if (savedInstanceState == null) {
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container, new UploadPostFragment())
			.commit();
		}
	}

	/**
	 * The fragment requires this listener of its host but never calls it.
	 */
	@Override
	public void onFragmentInteraction(Uri uri) {
	}
}
