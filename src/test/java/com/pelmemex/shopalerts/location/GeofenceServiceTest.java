/*
 * Drives the geofence service under Robolectric against the server that StandIn starts. A
 * simulated GPS fix is set and the service is started; the test then waits until the dao holds
 * fences. Next, the fix moves far enough to trigger an exit of "envelope:inner", which is counted
 * from the app's broadcast intents. Finally, the stored envelope is shrunk and a fresh service is
 * started, which shows that the service registers what the dao holds rather than a refetched copy.
 */
package com.pelmemex.shopalerts.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.models.AppDatabase;
import com.pelmemex.shopalerts.models.GeofenceDao;
import com.pelmemex.shopalerts.models.GeofenceModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class GeofenceServiceTest {
	/**
	 * One dao from the application database singleton, read by the test and written by the
	 * service; its rows outlive a service instance, which the second half relies on.
	 */
	private final GeofenceDao dao = AppDatabase.getInstance().geofenceDao();

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void fetchesStoresAndRegistersFencesThenRegistersTheStoredOnes() throws Exception {
		StandIn.start();
		StandIn.newUser();
		// Emptied so that the wait below ends only on fences the service itself saves.
		dao.deleteAll();
		// A fix already exists when the service is created and started.
		at(37.7793, -122.4193);

		Robolectric.buildService(GeofenceService.class).create().startCommand(0, 1);

		StandIn.waitUntil(() -> !dao.getAll().isEmpty());
		TreeSet<String> ids = new TreeSet<String>();
		for (GeofenceModel fence : dao.getAll()) {
			ids.add(fence.regionId);
		}
		// The TreeSet sorts the ids, so the expected string holds whatever order the rows come
		// back in.
		assertEquals("[envelope:inner, mall:10, mall:11]", ids.toString());
		// Registered: leaving the 3 km envelope is reported (and its fences are fetched anew).
		at(37.7793, -122.4193);
		// A move of 0.1 degree of latitude is about 11 km, well past the 3 km envelope.
		at(37.8793, -122.4193);
		// Waits for one exit, for three fences again, and for the envelope to be recentred; the
		// exact double compare needs the stored latitude to equal the fix's value exactly.
		StandIn.waitUntil(() -> envelopeExits() == 1 && dao.getAll().size() == 3 && envelope().latitude == 37.8793);

		GeofenceModel stored = envelope();
		// Radius 100 is far smaller than the fetched envelope, so a short move now leaves it.
		stored.radius = 100;
		// The dao is left with only the shrunken envelope before a new service starts and reads
		// it.
		dao.deleteAll();
		dao.insertAll(Collections.singletonList(stored));
		Robolectric.buildService(GeofenceService.class).create().startCommand(0, 1);
		at(37.8793, -122.4193);
		// 1 km away is inside the fetched envelope, but outside the stored one.
		at(37.8883, -122.4193);
		// A second exit can come only from the 100 radius, because the fetched envelope still
		// contains this point.
		StandIn.waitUntil(() -> envelopeExits() == 2);
	}

	/**
	 * Returns the stored "envelope:inner" fence, or null when the dao has none.
	 */
	private GeofenceModel envelope() {
		for (GeofenceModel fence : dao.getAll()) {
			if (fence.regionId.equals("envelope:inner")) {
				return fence;
			}
		}
		return null;
	}

	/**
	 * Scans every broadcast the app has sent so far, so the count only grows during a test: first
	 * 1, then 2.
	 */
	private static int envelopeExits() {
		int exits = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			GeofencingEvent event = GeofencingEvent.fromIntent(intent);
			// Only the first triggering fence is checked, so an exit event listing the envelope
			// second is not counted.
			if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_EXIT
					&& event.getTriggeringGeofences().get(0).getRequestId().equals("envelope:inner")) {
				exits++;
			}
		}
		return exits;
	}

	/**
	 * Pushes a GPS fix through Robolectric's LocationManager shadow to the registered listeners.
	 */
	private static void at(double lat, double lng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// Accuracy and the current time make the fix complete, not just a bare coordinate.
		location.setAccuracy(20);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}
}
