/*
 * Drives GeoService and the receivers around it end to end under Robolectric, checking which
 * server reports, geofences, notifications and alarms follow from location fixes, report failures,
 * boot, settings changes and user changes. Fixes are injected with at; the services the app queues
 * are executed by run, which polls a condition until it holds; and server calls are read back from
 * StandIn's recorded_events list. Stored fences are the keys of one preferences file, and alarms
 * come from the shadow AlarmManager, with the last live alarm per receiver counting. tearDown
 * keeps running queued services until the shared wake lock is released, so no service run spills
 * into the next test.
 */
package com.pelmemex.shopalerts.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.helpers.Alarm;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.User;
import com.squareup.okhttp.ConnectionPool;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GeoServiceTest {
	// Riverside Plaza (mall 10, with deals); FAR is 80 km north, with no mall near.
	private static final double LAT = 37.7793, LNG = -122.4193, FAR = 38.5;
	/**
	 * One minute in milliseconds; it is also the tolerance for alarm delays, since triggerAtTime
	 * is compared with the clock read later.
	 */
	private static final long MINUTE = 60 * 1000L;

	private Application app;
	private String userId;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		StandIn.start();
		userId = StandIn.newUser();
	}

	@After
	public void tearDown() throws Exception {
		// Waits for the wake lock to be released before stopping the server, so a running service
		// does not fail against a stopped one.
		run(() -> finished());
		StandIn.stop();
	}

	@Test
	public void startReportsFixBatteryAndWifiThenSetsFencesFetchesPagesAndHalfDayAlarm() throws Exception {
		// Sent as a sticky broadcast so a later registration for battery changes gets this value
		// at once; 45 of a scale of 50 is expected in the report as 90.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		at(LAT, LNG, 20);

		// startService only queues the start; nothing runs until run executes the queued services.
		GeoService.startService("settings", false);
		// Three fences are envelope:outer plus the two malls near the fix.
		run(() -> fences().size() == 3);

		JSONObject p = lastReport();
		assertEquals("37.7793 -122.4193 20.0 90 0", p.getString("lat") + " " + p.getString("lng") + " " + p.getString("acc")
				+ " " + p.getString("battery_level") + " " + p.getString("wifi_enabled"));
		assertEquals(set("envelope:outer", "mall:10", "mall:11"), fences());
		// About twelve hours from now, within a minute.
		assertEquals(12 * 60 * MINUTE, alarm(GeoAlarmReceiver.class).triggerAtTime - System.currentTimeMillis(), MINUTE);
		// Starting the service also caches the terms page under the "wv_cache2" key for its
		// resolved URL.
		run(() -> Utils.cacheDataFileForCacheKey("wv_cache2", Utils.resolveUrl("shopalerts/app/terms")).exists());
	}

	@Test
	public void bootClearsFencesThenStartsTheService() throws Exception {
		at(LAT, LNG, 20);
		GeoService.startService("settings", false);
		run(() -> fences().size() == 3);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Checked before run executes the queued start, so the empty set shows the boot receiver
		// cleared the fences itself.
		assertEquals(set(), fences());
		// The restarted service sends a second report and sets the same three fences again.
		run(() -> reports().length() == 2 && fences().size() == 3);
	}

	@Test
	public void fenceEnterIsReportedWithRegionAndServerNotificationShownThenRegionIsLastRealFence() throws Exception {
		Utils.sharedPrefs().edit().putInt("session_counter", 2).commit(); // past the first session
		at(LAT, LNG, 20);
		GeoService.startService("settings", false);
		run(() -> fences().size() == 3);

		at(LAT, LNG, 20); // the next fix falls inside mall:10
		run(() -> reports().length() == 2);
		assertEquals("mall:10 enter", lastReport().getString("region_id") + " " + lastReport().getString("event_type"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id matches the mall id 10, and its title is the mall's name as sent by
		// the server.
		run(() -> shadowOf(nm).getNotification(10) != null);
		assertEquals("Riverside Plaza", shadowOf(nm).getNotification(10).extras.getString(Notification.EXTRA_TITLE));

		at(FAR, LNG, 20); // leaves envelope:outer and mall:10 at once: the mall is reported
		run(() -> reports().length() == 3);
		// Although the fix left two fences, only the mall's exit is reported.
		assertEquals("mall:10 exit", lastReport().getString("region_id") + " " + lastReport().getString("event_type"));
	}

	@Test
	public void failedReportSetsErrorRingsAndTenMinuteAlarm() throws Exception {
		at(LAT, LNG, 20);
		// With the server stopped the report fails, which leaves five error rings and a ten-minute
		// retry alarm in place of real fences.
		StandIn.stop();
		GeoService.startService("settings", false);
		run(() -> fences().size() == 5 && finished());
		assertEquals(set("error:1", "error:2", "error:3", "error:4", "error:5"), fences());
		assertEquals(10 * MINUTE, alarm(GeoAlarmReceiver.class).triggerAtTime - System.currentTimeMillis(), MINUTE);

		StandIn.start();
		// A user is created again on the restarted server before any new fix is sent.
		StandIn.newUser();
		// A fix inside the rings comes first so the far fix is an exit from all five.
		at(LAT, LNG, 20);
		at(FAR, LNG, 20); // leaves all five rings at once: the first is reported
		run(() -> reports().length() == 1);
		assertEquals("error:1 exit", lastReport().getString("region_id") + " " + lastReport().getString("event_type"));

		// After the successful report the fence store settles at one entry.
		run(() -> fences().size() == 1);
		alarm(GeoAlarmReceiver.class).operation.send(); // the half-day alarm
		run(() -> reports().length() == 2);
	}

	@Test
	public void rejectedReportGivesItsConnectionBackToThePool() throws Exception {
		User.sharedUser().setUserIdAndSessionToken("999999", "none"); // unknown to the server: 4xx
		// Emptying the pool first means any connection counted afterwards was handed back by this
		// test's rejected report.
		ConnectionPool.getDefault().evictAll();
		at(LAT, LNG, 20);
		GeoService.startService("settings", false);
		run(() -> fences().size() == 5 && finished());
		run(() -> ConnectionPool.getDefault().getConnectionCount() > 0);
	}

	@Test
	public void poorFixGetsDelayedFetchAndTenMinuteAlarmInsteadOfFences() throws Exception {
		at(LAT, LNG, 1000);
		GeoService.startService("settings", false);
		// Runs the queued start once so the service begins waiting for a fix before the clock is
		// moved.
		run(() -> true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21)); // no fix good enough within 20 s
		run(() -> reports().length() == 1 && finished());
		// The delayed fetch is due in about a minute, within five seconds.
		assertEquals(MINUTE, alarm(DelayedLocationFetchReceiver.class).triggerAtTime - System.currentTimeMillis(), 5000);
		assertEquals(10 * MINUTE, alarm(GeoAlarmReceiver.class).triggerAtTime - System.currentTimeMillis(), MINUTE);
		assertEquals(set(), fences());

		at(LAT, LNG, 20);
		// Firing the delayed fetch with a good fix available gives real fences and a report marked
		// delayed_loc_callback.
		alarm(DelayedLocationFetchReceiver.class).operation.send();
		run(() -> fences().size() == 3);
		assertEquals("delayed_loc_callback", lastReport().getString("event_type"));
	}

	@Test
	public void nearbyDealsOffKillsGeofencing() throws Exception {
		at(LAT, LNG, 20);
		GeoService.startService("settings", false);
		run(() -> fences().size() == 3);

		// Turns nearby deals off for this user on the server; the next run must still report but
		// then drop every fence and go back to the twelve-hour alarm.
		StandIn.request("GET", "shopalerts/app/update_settings?disable_magic_notification=1&user_id=" + userId);
		GeoService.startService("settings", false);
		run(() -> reports().length() == 2 && finished());
		assertEquals(set(), fences());
		assertEquals(12 * 60 * MINUTE, alarm(GeoAlarmReceiver.class).triggerAtTime - System.currentTimeMillis(), MINUTE);
	}

	@Test
	public void significantLocationChangeIsReportedWithoutNewFix() throws Exception {
		at(LAT, LNG, 20);
		GeoService.startService("settings", false);
		run(() -> fences().size() == 3);

		// An hour later Play services sends the registered intent with the new location.
		PendingIntent registered = PendingIntent.getBroadcast(app, 0, new Intent(app, GmsBackgroundLocationReceiver.class), PendingIntent.FLAG_NO_CREATE);
		app.sendBroadcast(new Intent(shadowOf(registered).getSavedIntent())
				.putExtra(GmsBackgroundLocationWrapper.BACKGROUND_LOCATION_ENABLED_TIME, System.currentTimeMillis() - 60 * MINUTE)
				.putExtra("com.google.android.location.LOCATION", location(FAR, LNG, 50)));
		run(() -> reports().length() == 2);
		// The report carries the far latitude without any new fix being simulated.
		assertEquals("38.5 sig_loc_change", lastReport().getString("lat") + " " + lastReport().getString("event_type"));
	}

	@Test
	public void userChangeSendsSignupSourceOnce() throws Exception {
		JSONObject other = new JSONObject(StandIn.request("POST", "shopalerts/app/first_use?first_name=Bo"));
		at(LAT, LNG, 20);

		// Logging in as another user starts the service without an explicit startService call.
		User.sharedUser().login(other.getString("user_id"), other.getString("session_token"));
		run(() -> events("set_signup_source").length() == 1 && fences().size() == 3);
		JSONObject p = events("set_signup_source").getJSONObject(0).getJSONObject("params");
		assertEquals(other.getString("user_id") + " 37.7793 -122.4193", p.getString("user_id") + " " + p.getString("lat") + " " + p.getString("lng"));

		GeoService.startService("settings", false);
		run(() -> reports().length() == 3);
		// Reaching three reports shows the service ran again, yet the signup source was not sent a
		// second time.
		assertEquals(1, events("set_signup_source").length());
	}

	@Test
	public void withoutUserTheServiceStops() throws Exception {
		User.sharedUser().logout();
		// Logging out queues a service start, which is then run by hand.
		Intent start = shadowOf(app).getNextStartedService();
		Service service = Robolectric.buildService(GeoService.class, start).create().startCommand(0, 1).get();

		assertTrue(shadowOf(service).isStoppedBySelf());
		// A service started with no user stops itself and leaves no alarm scheduled.
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
	}

	@Test
	public void alarmIsStartedAgainAfterItWasCleared() {
		Intent intent = GeoService.getAlarmIntent(GeoService.TAG_ALARM, null);
		Alarm.scheduleAlarm(intent, MINUTE);
		Alarm.clearAlarm();
		// After clearAlarm, ensureAlarmStarted must schedule again, this time about ten minutes
		// ahead, rather than treat the cleared alarm as still running.
		Alarm.ensureAlarmStarted(intent, 10 * MINUTE, false);
		assertEquals(10 * MINUTE, alarm(GeoAlarmReceiver.class).triggerAtTime - System.currentTimeMillis(), MINUTE);
	}

	@Test
	public void aListenerMayAskForANewFixFromItsCallback() throws Exception {
		at(LAT, LNG, 30);
		LocationWrapper wrapper = new LocationWrapper(app);
		List<Location> got = new ArrayList<Location>();
		// The 30 m fix satisfies the outer request with 200, but its callback asks again with 10,
		// which 30 m does not meet, so the inner listener gets nothing until the 5 m fix arrives.
		wrapper.getLocation(20, 200, 20, fix -> wrapper.getLocation(20, 10, 20, got::add)); // the second wants a finer fix
		shadowOf(Looper.getMainLooper()).idle();
		at(LAT, LNG, 5);
		// The first delivered fix is the 5 m one, so the 30 m fix never reached the inner
		// listener.
		assertEquals(5f, got.get(0).getAccuracy(), 0);
	}

	private static Location location(double lat, double lng, float acc) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(acc);
		// Stamped with the current time so it is never older than the test clock.
		l.setTime(System.currentTimeMillis());
		return l;
	}

	private void at(double lat, double lng, float acc) {
		// Simulated fixes reach listeners through the main looper, so it is idled right after.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location(lat, lng, acc));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs each service the app starts, as the system would, until the condition holds. */
	private void run(Callable<Boolean> until) throws Exception {
		StandIn.waitUntil(() -> {
			// Each queued start is taken out and run through create and startCommand; services
			// started by those runs are picked up on the next poll, so chains of starts complete.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
				// Starts with no explicit component cannot be mapped to a class and are skipped.
				if (i.getComponent() != null) {
					Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(Service.class), i).create().startCommand(0, 1);
				}
			}
			return until.call();
		});
	}

	/** Every run of the service ends by letting go of the shared wake lock. */
	private static boolean finished() {
		return !GeoService.sharedWakeLock().isHeld();
	}

	private Set<String> fences() {
		// The geofence store keeps one preferences key per region id, such as mall:10 or error:3.
		return app.getSharedPreferences("com.shopular.geofencestore", 0).getAll().keySet();
	}

	private static Set<String> set(String... ids) {
		return new HashSet<String>(Arrays.asList(ids));
	}

	/** The pending alarm that goes to the given receiver, or null. */
	private ScheduledAlarm alarm(Class<?> receiver) {
		ScheduledAlarm found = null;
		for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			// Cancelled alarms are skipped, and later matches overwrite earlier ones, so the last
			// live alarm for the receiver is returned.
			if (!shadowOf(a.operation).isCanceled() && receiver.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName())) {
				found = a;
			}
		}
		return found;
	}

	private static JSONArray events(String call) throws Exception {
		// Each recorded event holds the call's params under "params"; the call name filters the
		// list.
		return new JSONObject(StandIn.request("GET", "shopalerts/app/recorded_events?call=" + call)).getJSONArray("events");
	}

	private static JSONArray reports() throws Exception {
		return events("update_geo");
	}

	private static JSONObject lastReport() throws Exception {
		JSONArray r = reports();
		// Takes the params of the newest report; with no report yet, getJSONObject(-1) throws, so
		// tests wait for a report first.
		return r.getJSONObject(r.length() - 1).getJSONObject("params");
	}
}
