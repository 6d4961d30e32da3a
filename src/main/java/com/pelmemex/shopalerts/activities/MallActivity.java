package com.pelmemex.shopalerts.activities;

import android.os.Bundle;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.fragments.MallFragment;
import com.pelmemex.shopalerts.models.SAPI;

/**
 * Hosts MallFragment for the serialized mall in EXTRA_MALL, titled with the mall's name.
 */
public class MallActivity extends BaseActivity {
	public static final String EXTRA_MALL = "mall";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final SAPI.Mall mall = (SAPI.Mall) getIntent().getSerializableExtra(EXTRA_MALL);
		// Without the extra the activity keeps its default title, and MallFragment still receives
		// the null mall.
		if (mall != null) {
			setTitle(mall.name);
		}

		setContentView(R.layout.activity_deal);

		// MallFragment is a support fragment, so it goes through the support fragment manager.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.container, MallFragment.newInstance(mall))
			.commit();
		}

		showUpButton();
	}
}
