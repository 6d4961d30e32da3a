/*
 * Covers the C2DM push path with the server StandIn starts: the REGISTER intent, storing the
 * registration id and sending it to the server, a message turning into a notification, and a
 * wake-up message that starts GeoService and reports an activity. Broadcasts go to the app.
 * Robolectric only records started services, so run() drains them from the application shadow and
 * runs each NetworkRequestService intent by hand. Server-side effects are read back from the
 * recorded_events log by call name.
 */
package com.pelmemex.shopalerts.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;

import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.HomeActivity;
import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.location.GeoService;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class C2DMReceiverTest {
	/**
	 * Class names of every service that run() drained, so a test can still check that one was
	 * started.
	 */
	private final List<String> started = new ArrayList<String>();
	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIn.start();
	}

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void registrationIdIsStoredAndSentToServer() throws Exception {
		// Creates a user on the server; the response carries its user_id and session_token.
		JSONObject u = new JSONObject(StandIn.request("POST", "shopalerts/app/first_use?first_name=Ana"));
		User.sharedUser().login(u.getString("user_id"), u.getString("session_token"));
		Intent register = null;
		// Drains all started services and keeps the last REGISTER intent among them.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			register = "com.google.android.c2dm.intent.REGISTER".equals(i.getAction()) ? i : register;
		}
		assertEquals("c2dm-sender@example.com", register.getStringExtra("sender"));
		// The "app" extra is the PendingIntent naming the app; its shape is checked in the next
		// test.
		assertNotNull(register.getParcelableExtra("app"));

		// Addressed as the platform would, with the app's package as the category.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
				.putExtra("registration_id", "reg-1"));
		// Runs queued requests until the server has logged exactly one set_c2dm_reg_id call.
		run(() -> events("set_c2dm_reg_id").length() == 1);
		JSONObject p = events("set_c2dm_reg_id").getJSONObject(0).getJSONObject("params");
		// Joining the three values gives one compare whose failure message shows all of them.
		assertEquals(u.getString("user_id") + " reg-1 " + u.getString("session_token"),
				p.getString("user_id") + " " + p.getString("c2dm_reg_id") + " " + p.getString("token"));
		assertEquals("reg-1", User.sharedUser().getC2DMRegId());
	}

	@Test
	public void registrationNamesTheAppWithAnImmutableIntentOfItsOwnPackage() {
		MainApplication.registerC2DM();
		PendingIntent appId = shadowOf(app).getNextStartedService().getParcelableExtra("app");
		// The PendingIntent must wrap an intent for this package and be immutable.
		assertEquals(app.getPackageName() + " true", shadowOf(appId).getSavedIntent().getPackage() + " " + appId.isImmutable());
	}

	@Test
	public void messageShowsNotificationOpeningHomeWithItsData() throws Exception {
		String userId = StandIn.newUser();
		// Per the asserts: t and m become the title and text, i becomes notification id 7, s
		// "default" becomes the default notification sound, d is handed to HomeActivity, and c is
		// the large-icon URL.
		app.sendBroadcast(message().putExtra("u", userId).putExtra("t", "Riverside Plaza").putExtra("m", "2 deals today")
				.putExtra("i", "7").putExtra("s", "default").putExtra("d", "mall:10")
				.putExtra("c", Utils.getServerBaseUri() + "img/48x48/ff0000.png"));
		// The notification is posted off the test thread, so the test polls for id 7.
		StandIn.waitUntil(() -> shadowOf(nm).getNotification(7) != null);

		Notification n = shadowOf(nm).getNotification(7);
		assertEquals("Riverside Plaza / 2 deals today", n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), n.sound);
		// A width of 48 shows the icon was fetched from the c URL and decoded.
		assertEquals(48, ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap().getWidth());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		// Tapping the notification opens HomeActivity with d passed on as notif_data.
		assertEquals(HomeActivity.class.getName() + " mall:10", open.getComponent().getClassName() + " " + open.getStringExtra("notif_data"));
	}

	@Test
	public void wakeUpStartsGeoServiceAndMessageForAnotherUserIsDropped() throws Exception {
		String userId = StandIn.newUser();
		// w marks a wake-up; u names another user, so t must not become a notification.
		app.sendBroadcast(message().putExtra("w", "1").putExtra("u", "999999").putExtra("t", "Not yours"));
		run(() -> events("record_activity").length() == 1);

		JSONObject p = events("record_activity").getJSONObject(0).getJSONObject("params");
		// The activity is recorded under the logged-in user, not under the id in the message; 12
		// is the type value the app sends.
		assertEquals(userId + " 12", p.getString("user_id") + " " + p.getString("activity_type"));
		// GeoService is listed only because run() recorded it while draining.
		assertTrue(started.contains(GeoService.class.getName()));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void wakeUpReportGivesItsConnectionBackToThePool() throws Exception {
		StandIn.newUser();
		// Empties OkHttp's default pool so that any connection counted later came from the report.
		ConnectionPool.getDefault().evictAll();
		app.sendBroadcast(message().putExtra("w", "1"));
		run(() -> events("record_activity").length() == 1);
		// A pooled connection after the report shows that the report returned its connection to
		// the pool.
		run(() -> ConnectionPool.getDefault().getConnectionCount() > 0);
	}

	/**
	 * A RECEIVE broadcast in the app's package category; each test adds its data as extras.
	 */
	private static Intent message() {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(RuntimeEnvironment.getApplication().getPackageName());
	}

	/** Runs each network request the app starts, as the system would, until the condition holds. */
	private void run(Callable<Boolean> until) throws Exception {
		// Each pass drains the started services, runs each NetworkRequestService intent in a new
		// service instance, then checks the condition; requests queued by an earlier request are
		// picked up on a later pass.
		StandIn.waitUntil(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
				started.add(i.getComponent().getClassName());
				if (i.getComponent().getClassName().equals(NetworkRequestService.class.getName())) {
					Robolectric.buildService(NetworkRequestService.class, i).create().startCommand(0, 1);
				}
			}
			return until.call();
		});
	}

	/**
	 * Fetches the server's log of calls with this name; the array only grows during a test, so
	 * checks use its length.
	 */
	private static JSONArray events(String call) throws Exception {
		return new JSONObject(StandIn.request("GET", "shopalerts/app/recorded_events?call=" + call)).getJSONArray("events");
	}
}
