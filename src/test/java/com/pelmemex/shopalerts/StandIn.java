package com.pelmemex.shopalerts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmemex.shopalerts.core.SharedData;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.HttpClient;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Test helper: runs the server stand-in for a Robolectric test and points the app at it. */
public final class StandIn {
	private StandIn() {}

	/** Starts a freshly seeded server on a free port and sets the server_base_uri preference to it. */
	public static String start() {
		// Port 0 lets the server pick a free port; the returned base URI is what the app is
		// pointed at.
		String base = StubServer.start(0);
		// commit writes at once, so getServerBaseUri returns the new base before the next request.
		Utils.sharedPrefs().edit().putString("server_base_uri", base).commit();
		HttpClient.reset();
		return base;
	}

	public static void stop() {
		StubServer.stop();
	}

	/** Creates a user on the server as the first-use page does and stores it as the app's user. */
	public static String newUser() throws Exception {
		// Each call creates another user and makes it the app's user, replacing the previous one.
		JSONObject r = new JSONObject(request("POST", "shopalerts/app/first_use?first_name=Ana"));
		String id = String.valueOf(r.getLong("user_id"));
		User.sharedUser().setUserIdAndSessionToken(id, r.getString("session_token"));
		return id;
	}

	/** Fills SharedData from the server's home_data for the user, as the home screen does. */
	public static void loadHomeData(String userId) throws Exception {
		SharedData.initializeFromHomeDataResponse(SAPI.HomeDataResponse.fromJson(
				new JSONObject(request("GET", "shopalerts/app/home_data?user_id=" + userId))));
	}

	/** A request to the server as a page or another client would make it; returns the body. */
	public static String request(String method, String pathAndQuery) throws Exception {
		// pathAndQuery is appended to the base as is, so it has no leading slash and its query
		// must already be URL-encoded.
		HttpURLConnection c = (HttpURLConnection) new URL(Utils.getServerBaseUri() + pathAndQuery).openConnection();
		c.setRequestMethod(method);
		// getInputStream throws for an error status, so a refused request fails the calling test.
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/** The texts of the visible TextViews under the view, each followed by "|". */
	public static String texts(View view) {
		// A view that is not VISIBLE contributes nothing, and neither do any of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons and other TextView subclasses count as text and end the walk at that view.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder texts = new StringBuilder();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts.toString();
	}

	/** Runs the main looper, letting background work finish, until the condition holds (30 s at most). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time. The looper is idled before every check, so a condition
		// that already holds still gets one idle first.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			// The sleep gives the server and background threads real time between idles.
			Thread.sleep(20);
		}
	}
}
