package com.pelmemex.shopalerts.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.fragments.LoginFragment;
import com.pelmemex.shopalerts.fragments.SignUpFragment;

/**
 * Sign up and log in, one tab each; sign up comes first.
 */
public class AccountActivity extends AppCompatActivity {
	private static final String VIEW_SOURCE = "account_view";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		ViewPager pager = (ViewPager) findViewById(R.id.vpAccount);
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public int getCount() {
				// Exactly two pages, sign up at position 0 and log in at 1; getItem and
				// getPageTitle rely on this.
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				// getItem runs only when the pager first builds a page, so the sign-up links are
				// read from SharedData at that moment.
				if (position == 0) {
					SharedData data = SharedData.getInstance();
					return SignUpFragment.newInstance(VIEW_SOURCE, data.termsOfUseAction, data.privacyPolicyAction);
				}
				return LoginFragment.newInstance(VIEW_SOURCE);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return position == 0 ? "Sign up" : "Log in";
			}
		});
		((TabLayout) findViewById(R.id.tlAccount)).setupWithViewPager(pager);
	}
}
