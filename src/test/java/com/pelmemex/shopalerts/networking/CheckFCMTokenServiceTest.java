/*
 * Checks that CheckFCMTokenService sends a token the app received before any user existed. The
 * token is delivered with no user, then a user is created, then the service runs, and the server's
 * record for that user must come to show the token.
 */
package com.pelmemex.shopalerts.networking;

import com.pelmemex.shopalerts.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckFCMTokenServiceTest {

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void tokenCheckRegistersTheTokenTheServerLacks() throws Exception {
		StandIn.start();
		// The token arrives before there is a user, so the server cannot keep it then.
		Robolectric.setupService(ShopularFirebaseMessagingService.class).onNewToken("token-2");
		final String userId = StandIn.newUser();

		// Started only after the user exists, so the check can send the token under that user.
		Robolectric.buildService(CheckFCMTokenService.class).create().startCommand(0, 1);

		// Polls the server until it reports token-2 for this user.
		StandIn.waitUntil(() -> "token-2".equals(new JSONObject(StandIn.request("GET",
				"shopalerts/app/check_fcm_registration?user_id=" + userId)).optString("fcm_reg_id")));
	}
}
