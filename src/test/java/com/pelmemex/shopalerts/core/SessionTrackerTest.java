/*
 * Checks how SessionTracker turns the resume and pause of a screen, here an ImageActivity, into
 * app_opened and app_closed calls on the server that StandIn runs. setUp creates and starts the
 * screen but does not resume it, so each test's first resume opens the session. The tests find
 * each pending event alarm by its intent action and fire it by hand. They then poll
 * recorded_events until the call appears. The tests push the ten-minute session window past its
 * end by backdating session_last_pause_ms in shared preferences.
 */
package com.pelmemex.shopalerts.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.ImageActivity;
import com.pelmemex.shopalerts.helpers.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackerTest {
	private Application app;
	private ActivityController<ImageActivity> screen;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StandIn.start();
		StandIn.newUser();
		screen = Robolectric.buildActivity(ImageActivity.class,
				new Intent(app, ImageActivity.class).putExtra(ImageActivity.EXTRA_IMAGE_URL, "img/8x8/ff0000.png")).create().start();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void sessionSendsAppOpenedWithFixAndAppClosedWithLength() throws Exception {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.7793);
		fix.setLongitude(-122.4193);
		fix.setAccuracy(30);
		fix.setTime(System.currentTimeMillis());
		// The location is set before the session opens, so the app_opened call can carry its
		// coordinates and accuracy.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		screen.resume();
		// Runs the work the resume posted to the main thread, so the app_opened alarm exists
		// before fire looks it up.
		shadowOf(Looper.getMainLooper()).idle();
		fire("app_opened");
		// The call reaches the server off the test thread, so the test polls instead of asserting
		// at once.
		StandIn.waitUntil(() -> events("app_opened").length() == 1);
		JSONObject opened = params("app_opened");
		assertEquals("37.7793 -122.4193 30.0", opened.getString("lat") + " " + opened.getString("lng") + " " + opened.getString("acc"));

		// The sleep sets a floor on the session length: 100 ms here means session_length_ms must
		// be at least 100.
		Thread.sleep(100);
		screen.pause();
		fire("app_closed");
		StandIn.waitUntil(() -> events("app_closed").length() == 1);
		JSONObject closed = params("app_closed");
		assertEquals(opened.getString("session_id"), closed.getString("session_id"));
		assertTrue(Long.parseLong(closed.getString("session_length_ms")) >= 100);
	}

	@Test
	public void resumeWithinTenMinutesKeepsTheSessionLaterStartsANewOne() throws Exception {
		// A pause followed at once by a resume stays inside the window, so the session ID carries
		// on and the resume leaves no app_closed alarm pending.
		screen.resume().pause().resume();
		String session = SessionTracker.currentSessionID();
		assertNull(alarm("app_closed"));

		screen.pause();
		// The device restarts (its alarms are gone) and the next resume comes eleven minutes later.
		Utils.sharedPrefs().edit().putLong("session_last_pause_ms", System.currentTimeMillis() - 11 * 60 * 1000).commit();
		// With the last pause eleven minutes back, the resume sends app_closed itself with the old
		// session ID and then starts a session with a new ID.
		screen.resume();
		StandIn.waitUntil(() -> events("app_closed").length() == 1);
		assertEquals(session, params("app_closed").getString("session_id"));
		assertNotEquals(session, SessionTracker.currentSessionID());
	}

	@Test
	public void lateResumeCancelsTheOldSessionsPendingAppClosedAlarm() throws Exception {
		screen.resume().pause();
		// The app_closed alarm is still pending when the user comes back eleven minutes later.
		Utils.sharedPrefs().edit().putLong("session_last_pause_ms", System.currentTimeMillis() - 11 * 60 * 1000).commit();
		// The late resume must cancel the alarm the earlier pause scheduled, so none for
		// app_closed is left.
		screen.resume();
		assertNull(alarm("app_closed"));
	}

	/**
	 * Returns the last scheduled alarm whose saved intent has the given action, or null when none
	 * matches.
	 */
	private ScheduledAlarm alarm(String action) {
		ScheduledAlarm found = null;
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
				found = a;
			}
		}
		return found;
	}

	/**
	 * Sends the pending intent as AlarmManager would, then idles the main looper so its receiver
	 * runs; with no such alarm this throws NullPointerException.
	 */
	private void fire(String action) throws Exception {
		alarm(action).operation.send();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static JSONArray events(String call) throws Exception {
		return new JSONObject(StandIn.request("GET", "shopalerts/app/recorded_events?call=" + call)).getJSONArray("events");
	}

	private static JSONObject params(String call) throws Exception {
		return events(call).getJSONObject(0).getJSONObject("params");
	}
}
