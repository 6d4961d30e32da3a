package com.pelmemex.shopalerts.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.core.SessionTracker;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.dialogs.UpdateUserInfoDialog;
import com.pelmemex.shopalerts.fragments.HomeFragment;
import com.pelmemex.shopalerts.fragments.MainMenuFragment;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;

/**
 * The launcher: the home deals (HomeFragment) with the side menu (MainMenuFragment) in a drawer
 * opened from the action bar's home button. Without a user it sends the user to the first-use page
 * instead.
 */
public class HomeActivity extends BaseActivity implements MainMenuFragment.OnMenuItemSelectedListener, UpdateUserInfoDialog.Callback {
	/**
	 * Notification payload. When present it is recorded for the session and passed to
	 * HomeFragment.
	 */
	public static final String EXTRA_NOTIF_DATA = "notif_data";
	private static final String FIRST_USE_PATH = "shopalerts/app/first_use_wv";

	private DrawerLayout drawerLayout;

	/**
	 * Started from the application and from notifications, so it opens a new task; the screens of
	 * the previous user or server are cleared away.
	 */
	public static Intent mainActivityIntent() {
		Intent i = new Intent(MainApplication.sharedApplication(), HomeActivity.class);
		// CLEAR_TASK takes effect only together with NEW_TASK. NEW_TASK also lets the application
		// context start the activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return i;
	}

	/**
	 * Returns the same intent as mainActivityIntent().
	 */
	public static Intent newIntent() {
		return mainActivityIntent();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The first-use page creates the user; goHome() brings the user back here afterwards.
		if (MainApplication.sharedApplication().shouldShowFirstUse()) {
			startActivity(new Intent(this, WebViewActivity.class)
					.putExtra(WebViewActivity.EXTRA_URL, Utils.absoluteServerUrl(FIRST_USE_PATH, null)));
			// Returns before the layout is set, so nothing below runs without a user and
			// drawerLayout stays unset.
			finish();
			return;
		}

		String notifData = getIntent().getStringExtra(EXTRA_NOTIF_DATA);
		if (notifData != null) {
			// Recorded on every creation, recreations included. HomeFragment receives the payload
			// only on the first creation.
			SessionTracker.putNotifData(notifData);
		}

		setContentView(R.layout.activity_home);
		drawerLayout = (DrawerLayout) findViewById(R.id.dlHome);

		// Both fragments are added only on first creation. HomeFragment goes through the support
		// manager and MainMenuFragment through the platform one, and each manager restores its
		// own.
		if (savedInstanceState == null) {
			getSupportFragmentManager()
			.beginTransaction()
			.add(R.id.flHomeContent, HomeFragment.newInstance(notifData))
			.commit();
			getFragmentManager()
			.beginTransaction()
			.add(R.id.flHomeMenu, new MainMenuFragment())
			.commit();
		}

		ActionBar actionBar = getActionBar();
		// getActionBar() is null when the theme has no action bar, and then the drawer gets no
		// home button.
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button toggles the start-side drawer.
			if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
				drawerLayout.closeDrawer(GravityCompat.START);
			} else {
				drawerLayout.openDrawer(GravityCompat.START);
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMenuItemSelected() {
		// Any choice in the menu closes the drawer.
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	@Override
	public void onUserInfoSaved(final String name, final String email) {
		// A failure is ignored, so the local user and the menu keep the old name and email.
		new HttpClient().get("update_settings")
				.addParam("user_id", User.sharedUser().getUserId())
				.addParam("first_name", name)
				.addParam("email", email)
				.execute(new HttpClient.SuccessCallback() {
					@Override
					public void onFailure(HttpClient.Result result) {
					}

					@Override
					public void onSuccess(HttpClient.Result result) {
						// The local copy changes only after the server accepts, so a failed save
						// leaves it as it was.
						SharedData.getInstance().user.firstName = name;
						SharedData.getInstance().user.email = email;
						((MainMenuFragment) getFragmentManager().findFragmentById(R.id.flHomeMenu)).updateUserEmailTextView();
					}
				});
	}
}
