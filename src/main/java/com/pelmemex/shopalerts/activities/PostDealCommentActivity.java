package com.pelmemex.shopalerts.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.MenuItem;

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
		final SAPI.Deal deal = (SAPI.Deal) getIntent().getSerializableExtra(EXTRA_DEAL);

		setContentView(R.layout.activity_deal);

		if (savedInstanceState == null) {
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container, PostDealCommentFragment.newInstance(deal))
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
