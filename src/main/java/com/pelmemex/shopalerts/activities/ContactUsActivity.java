/*
 * Shows ContactUsFragment, possibly as a small dialog-style window on tablets, and finishes when
 * the action bar home item is pressed.
 */
package com.pelmemex.shopalerts.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.fragments.ContactUsFragment;
import com.pelmemex.shopalerts.helpers.Utils;

public class ContactUsActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Called before super.onCreate. Its result decides below whether the up arrow is offered.
		boolean isDialogified = Utils.maybeDialogifyOnTablet(this, Utils.DialogifySize.SMALL);
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_contact_us);
		
		// Only on a fresh start; a recreated activity gets its fragment back from the fragment
		// manager.
		if (savedInstanceState == null) {
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container,
					new ContactUsFragment())
					.commit();
		}

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			int options = ActionBar.DISPLAY_USE_LOGO 
					| ActionBar.DISPLAY_SHOW_HOME 
					| ActionBar.DISPLAY_SHOW_TITLE;
			// The up arrow appears only in the full-screen form; the dialog-style window shows the
			// logo and title alone.
			if (!isDialogified) {
				options |= ActionBar.DISPLAY_HOME_AS_UP;
			}
			actionBar.setDisplayOptions(options);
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
