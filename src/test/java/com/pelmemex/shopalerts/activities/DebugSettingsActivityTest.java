/*
 * Drives the debug settings screen under Robolectric and checks two of its preferences from the
 * outside. Turning on geofence trigger logging makes GeofenceReceiver post a notification where it
 * posted none before. On a build that Utils.isDebugBuild reports as not debug, confirming a new
 * server base URI leads back to HomeActivity while the base URI and the signed-in user stay as
 * they were. Both tests reach preferences through click, which builds a new activity on every
 * call.
 */
package com.pelmemex.shopalerts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.location.GeofenceReceiver;
import com.pelmemex.shopalerts.models.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * R.string.debug_sig is empty, so no signed package makes a debug build: the screen is opened
 * directly, as its long press on the first-use logo is only there in a debug build.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugSettingsActivityTest {

	@After
	public void tearDown() {
		// Runs after both tests, including the geofence test that never calls StandIn.start.
		StandIn.stop();
	}

	@Test
	public void geofenceTriggerLoggingSwitchMakesTheReceiverNotify() {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// A blank Intent is enough here: with logging still off, the receiver posts nothing, so
		// the NotificationManager shadow still counts 0.
		new GeofenceReceiver().onReceive(app, new Intent());
		assertEquals(0, shadowOf(nm).size());

		click("Log geofence triggers");
		new GeofenceReceiver().onReceive(app, new Intent());
		// The count goes from 0 to 1 only because of the click in between.
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void releaseBuildKeepsTheServerBaseUri() throws Exception {
		String base = StandIn.start();
		String userId = StandIn.newUser();
		// The rest of this test only means something when the build is not a debug one.
		assertFalse(Utils.isDebugBuild());

		EditTextPreference server = (EditTextPreference) click("Server base URI");
		server.getEditText().setText("http://other.example/");
		// Pressing the positive button stores the typed text; idling the main looper lets any work
		// this posts run before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HomeActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The typed address is ignored: the base stays the one StandIn.start returned, and the
		// user id is unchanged.
		assertEquals(base, Utils.getServerBaseUri().toString());
		assertEquals(userId, User.sharedUser().getUserId());
	}

	/** Opens the screen and taps the preference with that title. */
	private static Preference click(String title) {
		// Each call sets up a fresh DebugSettingsActivity, so clicks in separate calls act on
		// separate screens.
		DebugSettingsActivity a = Robolectric.buildActivity(DebugSettingsActivity.class).setup().get();
		PreferenceScreen screen = ((PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.container)).getPreferenceScreen();
		// Only the screen's direct children are searched; a title not found among them ends in the
		// AssertionError below.
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			if (title.equals(screen.getPreference(i).getTitle())) {
				// The position passed is the loop index i, so the tap reaches the same preference
				// that is returned.
				screen.onItemClick(null, null, i, 0);
				return screen.getPreference(i);
			}
		}
		throw new AssertionError("no preference " + title);
	}
}
