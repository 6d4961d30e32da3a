package com.pelmemex.shopalerts.activities;

import android.os.Bundle;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.fragments.FavoritesFragment;

/**
 * Hosts FavoritesFragment, which reads the recently added retailers from this activity's intent.
 */
public class FavoritesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_deal);

		// Added only on first creation; on recreation the fragment manager restores it.
		if (savedInstanceState == null) {
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container, new FavoritesFragment())
			.commit();
		}

		showUpButton();
	}
}
