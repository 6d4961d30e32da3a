package com.pelmemex.shopalerts.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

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

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NetworkRequestServiceTest {

	@After
	public void tearDown() {
		StandIn.stop();
	}

	@Test
	public void uploadPostsTheFileAndDeletesIt() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StandIn.start();
		String userId = StandIn.newUser();
		File photo = new File(app.getCacheDir(), "photo.jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		NetworkRequestService.sendRequest("img-1", "POST", Utils.getServerBaseUri() + "shopalerts/app/upload_image?image_id=img-1&user_id=" + userId,
				Uri.fromFile(photo), "image/jpeg", true);
		Intent start = shadowOf(app).getNextStartedService();
		Robolectric.buildService(NetworkRequestService.class, start).create().startCommand(0, 1);
		StandIn.waitUntil(() -> uploads().length() == 1 && !photo.exists());

		assertEquals("img-1", uploads().getJSONObject(0).getJSONObject("params").getString("image_id"));
		assertFalse(photo.exists());
	}

	private static JSONArray uploads() throws Exception {
		return new JSONObject(StandIn.request("GET", "shopalerts/app/recorded_events?call=upload_image")).getJSONArray("events");
	}
}
