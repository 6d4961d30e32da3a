/*
 * Tests the Firebase messaging service. A new token must reach the server for the current user,
 * and a data message must become a notification only when its u extra is that user's id. Messages
 * are delivered as MESSAGING_EVENT service intents, and receive() waits until the service stops
 * itself, so both messages are handled before the notifications are counted.
 */
package com.pelmemex.shopalerts.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.pelmemex.shopalerts.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopularFirebaseMessagingServiceTest {

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void newTokenReachesTheServer() throws Exception {
		StandIn.start();
		final String userId = StandIn.newUser();

		// setupService creates the service; onNewToken is then called directly, as the platform
		// would call it.
		Robolectric.setupService(ShopularFirebaseMessagingService.class).onNewToken("token-1");

		// Polls the server until it holds token-1 for this user.
		StandIn.waitUntil(() -> "token-1".equals(new JSONObject(StandIn.request("GET",
				"shopalerts/app/check_fcm_registration?user_id=" + userId)).optString("fcm_reg_id")));
	}

	@Test
	public void dataMessageForThisUserBecomesNotificationAndOneForAnotherUserIsDropped() throws Exception {
		StandIn.start();
		String userId = StandIn.newUser();

		// Id 1 is addressed to another user and must be dropped; id 2 is for this user.
		receive(new Intent().putExtra("u", "999999").putExtra("i", "1").putExtra("t", "Other").putExtra("m", "Not yours"));
		receive(new Intent().putExtra("u", userId).putExtra("i", "2").putExtra("t", "Sale").putExtra("m", "Deals nearby"));

		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exactly one notification, with id 2 taken from the i extra.
		assertEquals(1, shadowOf(manager).size());
		assertNotNull(shadowOf(manager).getNotification(2));
	}

	/** Delivers a data message as the system does and waits until the service is done with it. */
	private void receive(Intent data) throws Exception {
		// The action is the one the platform uses to deliver messages to the service.
		final ShopularFirebaseMessagingService service = Robolectric.buildService(ShopularFirebaseMessagingService.class,
				data.setAction("com.google.firebase.MESSAGING_EVENT")).create().startCommand(0, 1).get();
		StandIn.waitUntil(() -> shadowOf(service).isStoppedBySelf());
	}
}
