package com.pelmemex.shopalerts.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.location.GeofenceReceiver;

/**
 * Debug builds only: switches the server base URI and turns the geofence trigger notifications of
 * GeofenceReceiver on or off.
 */
public class DebugSettingsActivity extends BaseActivity {

	/**
	 * Utils.setServerBaseUri clears every preference (the user too), so the app is then reset and
	 * goes home, which leads to the first-use page for the new server.
	 */
	public static void setServerBaseUriAndResetAppComponents(String serverBaseUri) {
		// The URI is stored before the reset, so the reset components and the first-use page use
		// the new server.
		setServerBaseUri(serverBaseUri);
		MainApplication.sharedApplication().resetAppComponents();
	}

	public static void setServerBaseUri(String serverBaseUri) {
		Utils.setServerBaseUri(serverBaseUri);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_deal);

		// Added only on first creation. After a recreation the fragment manager restores it, and
		// adding it again would stack a second copy.
		if (savedInstanceState == null) {
			getFragmentManager()
			.beginTransaction()
			.add(R.id.container, new DebugSettingsFragment())
			.commit();
		}
	}

	public static class DebugSettingsFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The screen is built in code, with no preference resource.
			setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));

			// Neither preference stores itself: the URI goes through setServerBaseUri, the switch
			// into the preferences file GeofenceReceiver reads.
			String serverBaseUri = Utils.getServerBaseUri().toString();
			EditTextPreference serverPref = new EditTextPreference(getActivity());
			serverPref.setPersistent(false);
			serverPref.setTitle("Server base URI");
			serverPref.setSummary(serverBaseUri);
			serverPref.setText(serverBaseUri);
			serverPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					setServerBaseUriAndResetAppComponents((String) newValue);
					// Returning false keeps the preference from taking the new text itself.
					return false;
				}
			});
			getPreferenceScreen().addPreference(serverPref);

			// This file name and key must match what GeofenceReceiver reads, or the switch has no
			// effect.
			final SharedPreferences geofencePrefs = getActivity().getSharedPreferences("com.shopular.geofencereceiver", Context.MODE_PRIVATE);
			CheckBoxPreference logPref = new CheckBoxPreference(getActivity());
			logPref.setPersistent(false);
			logPref.setTitle("Log geofence triggers");
			logPref.setSummary("Show a notification for every geofence trigger");
			logPref.setChecked(geofencePrefs.getBoolean(GeofenceReceiver.LOG_GEOFENCE_TRIGGERS_PREF, false));
			logPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// commit() writes synchronously, so the value is stored before the next
					// trigger is read.
					geofencePrefs.edit().putBoolean(GeofenceReceiver.LOG_GEOFENCE_TRIGGERS_PREF, (Boolean) newValue).commit();
					// Returning true lets the checkbox show the new state. With persistence off,
					// nothing else stores it.
					return true;
				}
			});
			getPreferenceScreen().addPreference(logPref);
		}
	}
}
