/*
 * Tests geofence transitions from GeofenceService and GeofenceWakefulBroadcastReceiver through to
 * dwell records on the server and the fences stored in the AppDatabase geofence table. Fixes are
 * simulated with at, which also returns the fix so it can serve as a triggering location.
 */
package com.pelmemex.shopalerts.location;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.models.AppDatabase;
import com.pelmemex.shopalerts.models.GeofenceDao;
import com.pelmemex.shopalerts.models.GeofenceModel;
import com.google.android.gms.location.Geofence;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GeofenceBroadcastReceiverTest {
	/**
	 * The database instance is shared, so the first test empties the table before relying on it.
	 */
	private final GeofenceDao dao = AppDatabase.getInstance().geofenceDao();

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void dwellIsReportedAndInnerEnvelopeExitFetchesTheFencesOfTheNewPlace() throws Exception {
		StandIn.start();
		final String userId = StandIn.newUser();
		// Clearing first makes the wait below see only fences written by this run.
		dao.deleteAll();
		at(37.7793, -122.4193);
		Robolectric.buildService(GeofenceService.class).create().startCommand(0, 1);
		StandIn.waitUntil(() -> !dao.getAll().isEmpty());
		// A second fix at the same spot is inside the mall fence that was just stored.
		at(37.7793, -122.4193);

		// Two minutes at the mall make a dwell.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		StandIn.waitUntil(() -> {
			String dwells = StandIn.request("GET", "shopalerts/app/recorded_events?call=dwell");
			return dwells.contains("\"region_id\":\"mall:10\"") && dwells.contains("\"user_id\":\"" + userId + "\"");
		});

		// The new latitude lies outside the inner envelope, which triggers a fetch of fences for
		// the new place.
		at(37.9, -122.4193);
		StandIn.waitUntil(() -> {
			for (GeofenceModel fence : dao.getAll()) {
				if (fence.regionId.equals("envelope:inner")) {
					// Exact equality: the new inner envelope is expected at the new fix's
					// latitude, 37.9.
					return fence.latitude == 37.9;
				}
			}
			return false;
		});
	}

	@Test
	public void wakefulDwellCarriesItsReceiptTime() throws Exception {
		StandIn.start();
		StandIn.newUser();
		// A Play services geofence intent is built by hand with a dwell transition, one fence id
		// and the triggering fix.
		Intent dwell = new Intent()
				.putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_DWELL)
				.putExtra("com.google.android.location.intent.extra.geofence_ids", new String[] {"mall:11"})
				.putExtra("com.google.android.location.intent.extra.triggering_location", at(37.8044, -122.2712));
		// The receiver queues GeofenceTransitionService, which the test then runs itself.
		new GeofenceWakefulBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), dwell);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildService(GeofenceTransitionService.class, started).create().startCommand(0, 1);

		StandIn.waitUntil(() -> StandIn.request("GET", "shopalerts/app/recorded_events?call=dwell").contains("\"region_id\":\"mall:11\""));
		// A timestamp of "0" would mean the receipt time was lost before the service reported the
		// dwell.
		assertFalse(StandIn.request("GET", "shopalerts/app/recorded_events?call=dwell").contains("\"timestamp_ms\":\"0\""));
	}

	private static Location at(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		return location;
	}
}
