/*
 * Covers WebViewActivity: opening a page from an action of type 1, the headers and location cookie
 * on a direct URL load, and the WebViewClient that sends other hosts to the browser. It also
 * checks that the loading circles stop changing after the activity is destroyed. Only the first
 * test starts StandIn. After each test, the server is stopped and CachedWebViewFragmentManager's
 * in-memory cache is cleared, so no page carries over from one test to the next.
 */
package com.pelmemex.shopalerts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.helpers.ActionDispatcher;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.CachedWebViewFragmentManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@After
	public void stop() {
		StandIn.stop();
		CachedWebViewFragmentManager.clearInMemoryCache();
	}

	private static WebView webView(Activity a) {
		// The WebView is the first child of ll_webview_container.
		return (WebView) ((ViewGroup) a.findViewById(R.id.ll_webview_container)).getChildAt(0);
	}

	@Test
	public void actionOpensTheServerPage() throws Exception {
		StandIn.start();
		// Type 1 with a relative url and a title, which becomes the activity title.
		SAPI.Action terms = SAPI.Action.fromJson(new JSONObject("{\"action_type\":1,\"url\":\"shopalerts/app/terms\",\"title\":\"Terms of use\"}"));
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		ActionDispatcher.from(from).run(terms);

		Activity page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		final WebView webView = webView(page);
		// The page arrives through loadDataWithBaseURL, so the wait polls until that call has
		// happened.
		StandIn.waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);
		assertEquals("Terms of use", page.getTitle());
		// The base URL is the resolved form of the relative path from the action.
		assertEquals(Utils.resolveUrl("shopalerts/app/terms"), shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h2>Terms of use</h2>"));
	}

	@Test
	public void uncachedPageLoadsWithAppHeadersAndLocationCookie() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.52);
		fix.setLongitude(13.4);
		// pos_ts below must equal this time in milliseconds.
		fix.setTime(1700000000000L);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Set before the activity is built, since the cookie is read at load time.
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		String url = Utils.resolveUrl("shopalerts/app/privacy");

		Activity page = Robolectric.buildActivity(WebViewActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, url)).create().start().get();
		// With no server started, the page is loaded by URL with extra headers, not from data.
		assertEquals(url, shadowOf(webView(page)).getLastLoadedUrl());
		Map<String, String> headers = shadowOf(webView(page)).getLastAdditionalHttpHeaders();
		assertEquals(Utils.getInstallGuid(), headers.get("X-Pc-Device-Id"));
		assertTrue(headers.get("X-Pc-Sys").startsWith("Android/"));
		assertFalse(headers.containsKey("User-Agent"));

		String cookies = CookieManager.getInstance().getCookie(url);
		// Takes the text after "xparams=" up to the next ";"; for
		// "xparams=lat=52.52&pos_ts=1700000000000; x=1" that is "lat=52.52&pos_ts=1700000000000".
		String xparams = cookies.substring(cookies.indexOf("xparams=") + "xparams=".length()).split(";")[0];
		// The "?" prefix makes Uri read the value as a query string.
		Uri params = Uri.parse("?" + xparams);
		assertEquals("52.52", params.getQueryParameter("lat"));
		assertEquals("1700000000000", params.getQueryParameter("pos_ts"));
	}

	private static Intent page(String path) {
		return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, Utils.resolveUrl(path));
	}

	@Test
	public void bridgedPageOpensLinksToOtherHostsInTheBrowser() {
		Activity page = Robolectric.buildActivity(WebViewActivity.class, page("shopalerts/app/privacy")).setup().get();
		WebView webView = webView(page);
		WebViewClient client = shadowOf(webView).getWebViewClient();

		// A URL on the app's own host returns false, so the WebView loads it itself.
		assertFalse(client.shouldOverrideUrlLoading(webView, Utils.resolveUrl("shopalerts/app/terms")));
		// Another host returns true and starts an ACTION_VIEW intent instead.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://outside.example/offer"));
		Intent browser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://outside.example/offer", browser.getDataString());
	}

	@Test
	public void loadingCirclesStopWithTheirView() {
		ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, page("shopalerts/app/privacy")).setup();
		View circle = page.get().findViewById(R.id.loading_circle0);
		page.pause().stop().destroy();

		// Captured after destroy; if the same Drawable is still there one second later, nothing is
		// swapping the background any more.
		Drawable shown = circle.getBackground();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertSame(shown, circle.getBackground());
	}
}
