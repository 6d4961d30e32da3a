package com.pelmemex.shopalerts.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.preference.TwoStatePreference;
import android.widget.ListAdapter;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.HomeActivity;
import com.pelmemex.shopalerts.activities.SettingsActivity;
import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.location.GeoService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainMenuFragmentTest {
	private String userId;
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		StandIn.start();
		userId = StandIn.newUser();
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Home data waits up to 2 s for a location fix.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		StandIn.waitUntil(() -> Long.valueOf(userId).equals(SharedData.getInstance().user.userId));
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void notificationSwitchesSaveInvertedValuesAndNearbyStartsGeoService() throws Exception {
		StandIn.request("GET", "shopalerts/app/set_favorites?user_id=" + userId + "&fav_ret_ids=2");
		Activity settings = open(R.id.tvNotifications, SettingsActivity.class);
		PreferenceFragment general = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.flSettings);
		PreferenceFragment notif = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
		StandIn.waitUntil(() -> notif.getPreferenceScreen().getPreferenceCount() == 3);

		toggle(general, "Favorite Stores");
		toggle(general, "Weekend Highlights");
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		toggle(general, "Nearby Deals");
		assertEquals(GeoService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		toggle(notif, "Oak Hill Mall");
		toggle(notif, "2");
		StandIn.waitUntil(() -> user().getJSONArray("retailer_notif_blacklist").length() == 1);

		JSONObject u = user();
		assertTrue(u.getBoolean("disable_daily_notification"));
		assertTrue(u.getBoolean("disable_weekend_notification"));
		assertTrue(u.getBoolean("disable_magic_notification"));
		assertEquals("[11]", u.getJSONArray("mall_notif_blacklist").toString());
		assertEquals("[2]", u.getJSONArray("retailer_notif_blacklist").toString());
	}

	@Test
	public void failedNotificationSettingsAreRolledBack() throws Exception {
		Activity settings = open(R.id.tvNotifications, SettingsActivity.class);
		PreferenceFragment notif = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.container);
		StandIn.waitUntil(() -> notif.getPreferenceScreen().getPreferenceCount() == 2);
		StandIn.stop();

		TwoStatePreference nearby = toggle(notif, "Nearby Deals");
		TwoStatePreference mall = toggle(notif, "Oak Hill Mall");
		StandIn.waitUntil(() -> nearby.isChecked() && mall.isChecked());
		assertFalse(SharedData.getInstance().user.disableMagicNotification);
		assertTrue(SharedData.getInstance().user.mallNotifBlacklist.isEmpty());
	}

	private Activity open(int menuItem, Class<? extends Activity> screen) {
		home.findViewById(menuItem).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static TwoStatePreference toggle(PreferenceFragment f, String title) {
		PreferenceScreen screen = f.getPreferenceScreen();
		ListAdapter items = screen.getRootAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (title.equals(((Preference) items.getItem(i)).getTitle())) {
				screen.onItemClick(null, null, i, 0);
				return (TwoStatePreference) items.getItem(i);
			}
		}
		throw new AssertionError("no switch " + title);
	}

	private JSONObject user() throws Exception {
		return new JSONObject(StandIn.request("GET", "shopalerts/app/home_data?user_id=" + userId)).getJSONObject("user");
	}
}
