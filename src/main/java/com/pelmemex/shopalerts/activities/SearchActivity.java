package com.pelmemex.shopalerts.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.fragments.SearchMallFragment;
import com.pelmemex.shopalerts.fragments.SearchRetailerFragment;

/**
 * Search over stores and malls: the search box filters both lists, and the action bar tabs pick
 * which one is shown.
 */
public class SearchActivity extends BaseActivity implements ActionBar.TabListener {
	/**
	 * These tags let both fragments be found again after a recreation.
	 */
	private static final String TAG_RETAILERS = "retailers";
	private static final String TAG_MALLS = "malls";

	private SearchRetailerFragment retailerFragment;
	private SearchMallFragment mallFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		FragmentManager fm = getSupportFragmentManager();
		if (savedInstanceState == null) {
			retailerFragment = new SearchRetailerFragment();
			mallFragment = new SearchMallFragment();
			// Both lists share one container, and onTabSelected shows one of them and hides the
			// other.
			fm.beginTransaction()
			.add(R.id.flSearchContainer, retailerFragment, TAG_RETAILERS)
			.add(R.id.flSearchContainer, mallFragment, TAG_MALLS)
			.commit();
		} else {
			// After a recreation the fields must be looked up again. Otherwise the watcher and the
			// tabs would act on new instances that are not attached.
			retailerFragment = (SearchRetailerFragment) fm.findFragmentByTag(TAG_RETAILERS);
			mallFragment = (SearchMallFragment) fm.findFragmentByTag(TAG_MALLS);
		}

		((EditText) findViewById(R.id.etSearchFilter)).addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Both lists get every change, so switching tabs shows results for the current
				// text.
				retailerFragment.setFilterText(s.toString());
				mallFragment.setFilterText(s.toString());
			}
		});

		showUpButton();
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			// Adding the first tab selects it and calls onTabSelected, which hides the malls list.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			actionBar.addTab(actionBar.newTab().setText("Stores").setTabListener(this));
			actionBar.addTab(actionBar.newTab().setText("Malls").setTabListener(this));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
		// Position 1 is "Malls", the second tab added; any other position shows stores. The
		// platform transaction argument goes unused because the fragments are support fragments.
		boolean malls = tab.getPosition() == 1;
		getSupportFragmentManager()
		.beginTransaction()
		.show(malls ? mallFragment : retailerFragment)
		.hide(malls ? retailerFragment : mallFragment)
		.commit();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, android.app.FragmentTransaction unused) {
	}
}
