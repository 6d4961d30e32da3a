/*
 * Sends an install referrer broadcast and checks that the server logs both a pre-user activity and
 * the referrer, each under this install's guid. Robolectric only records started services, so each
 * queued intent is run as a NetworkRequestService until both calls are logged.
 */
package com.pelmemex.shopalerts.networking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.helpers.Utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReferrerTrackerTest {

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void installReferrerIsRecordedForTheDevice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIn.start();

		// The referrer goes out as the extra of the install broadcast.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=news"));
		StandIn.waitUntil(() -> {
			// Each pass runs the requests queued so far, including any queued by an earlier
			// request.
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
				Robolectric.buildService(NetworkRequestService.class, i).create().startCommand(0, 1);
			}
			// Both calls must be logged exactly once.
			return events("record_pre_user_activity").length() == 1 && events("record_android_referrer").length() == 1;
		});

		JSONObject pre = events("record_pre_user_activity").getJSONObject(0).getJSONObject("params");
		JSONObject ref = events("record_android_referrer").getJSONObject(0).getJSONObject("params");
		// No user exists yet, so both calls carry the install guid as device_id; 9 is the type
		// value the app sends.
		assertEquals("9 " + Utils.getInstallGuid(), pre.getString("pre_user_activity_type") + " " + pre.getString("device_id"));
		assertEquals("utm_source=news " + Utils.getInstallGuid(), ref.getString("referrer") + " " + ref.getString("device_id"));
	}

	/**
	 * Fetches the server's log of calls with this name.
	 */
	private static JSONArray events(String call) throws Exception {
		return new JSONObject(StandIn.request("GET", "shopalerts/app/recorded_events?call=" + call)).getJSONArray("events");
	}
}
