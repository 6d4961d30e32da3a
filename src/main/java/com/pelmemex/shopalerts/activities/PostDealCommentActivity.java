package com.pelmemex.shopalerts.activities;

import android.os.Bundle;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.fragments.PostDealCommentFragment;
import com.pelmemex.shopalerts.models.SAPI;

/**
 * Hosts PostDealCommentFragment for the serialized deal in EXTRA_DEAL; the fragment sets the result
 * (the new comment) and finishes.
 */
public class PostDealCommentActivity extends BaseActivity {
	public static final String EXTRA_DEAL = "extra_deal";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives null, which is passed to the fragment unchanged.
		final SAPI.Deal deal = (SAPI.Deal) getIntent().getSerializableExtra(EXTRA_DEAL);

		setContentView(R.layout.activity_deal);

		// Added only on first creation; on recreation the fragment manager restores it.
		if (savedInstanceState == null) {
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container, PostDealCommentFragment.newInstance(deal))
			.commit();
		}

		showUpButton();
	}
}
