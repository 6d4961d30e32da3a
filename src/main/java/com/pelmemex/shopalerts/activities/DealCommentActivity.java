/*
 * Hosts a DealCommentFragment for the SAPI.DealComment serialized in EXTRA_DEAL_COMMENT. A flag
 * chooses whether the keyboard opens at once, and the home item finishes the activity.
 */
package com.pelmemex.shopalerts.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.fragments.DealCommentFragment;
import com.pelmemex.shopalerts.models.SAPI;

public class DealCommentActivity extends Activity {

	public static final String EXTRA_DEAL_COMMENT = "extra_deal_comment";
	public static final String EXTRA_SHOW_KEYBOARD = "extra_show_keyboard";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SAPI.DealComment dealComment = (SAPI.DealComment) getIntent().getSerializableExtra(EXTRA_DEAL_COMMENT);
		// Defaults to false, so the keyboard opens only when the caller asks for it.
		boolean showKeyboard = getIntent().getBooleanExtra(EXTRA_SHOW_KEYBOARD, false);

		// The deal screen's layout is reused; only its R.id.container is needed to hold the
		// fragment.
		setContentView(R.layout.activity_deal);

		if (savedInstanceState == null) {
			// Only on a fresh start, since the fragment manager restores the fragment after
			// recreation and a second add would duplicate it.
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container,
					DealCommentFragment.newInstance(dealComment, showKeyboard))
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
