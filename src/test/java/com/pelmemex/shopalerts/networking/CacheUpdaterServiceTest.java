/*
 * Checks that a location answer from GeoService leads to web pages being prefetched, so that a
 * page later opens with no server. A fix is handed to GeoService, and the CacheUpdaterService
 * intent it queues is caught and run until the service stops itself. After the server stops, the
 * privacy page is opened with cached webviews allowed and must show its content.
 */
package com.pelmemex.shopalerts.networking;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.WebViewActivity;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.location.GeoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheUpdaterServiceTest {

	@After
	public void stop() {
		StandIn.stop();
		// The in-memory page cache is static, so it is cleared to keep pages from carrying into
		// the next test.
		CachedWebViewFragmentManager.clearInMemoryCache();
	}

	/**
	 * Drains started services until one is for the given class; any others drained on the way are
	 * lost. Returns null when none matches.
	 */
	private static Intent startedService(Class<?> service) {
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().equals(service.getName())) {
				return i;
			}
		}
		return null;
	}

	@Test
	public void pagesNamedByTheGeoAnswerArePrefetched() throws Exception {
		StandIn.start();
		StandIn.newUser();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(40.75);
		fix.setLongitude(-73.99);
		// GeoService reads the fix from this extra of its start intent.
		Robolectric.buildService(GeoService.class, new Intent().putExtra("com.google.android.location.LOCATION", fix)).create().startCommand(0, 1);
		// A one-element array lets the lambda hand back the intent it found.
		final Intent[] updater = new Intent[1];
		StandIn.waitUntil(() -> (updater[0] = startedService(CacheUpdaterService.class)) != null);

		final CacheUpdaterService service = Robolectric.buildService(CacheUpdaterService.class, updater[0]).create().startCommand(0, 1).get();
		// Waits until the updater calls stopSelf after its prefetching.
		StandIn.waitUntil(() -> shadowOf(service).isStoppedBySelf());
		// With the server stopped, the page below can only come from what was prefetched.
		StandIn.stop();

		Activity page = Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra(WebViewActivity.EXTRA_URL, Utils.resolveUrl("shopalerts/app/privacy"))
				.putExtra(WebViewActivity.EXTRA_ALLOW_CACHED_WEBVIEW, true)).setup().get();
		WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.ll_webview_container)).getChildAt(0);
		// The page arrives through loadDataWithBaseURL, that is, as stored HTML rather than a URL
		// load.
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<h2>Privacy policy</h2>"));
	}
}
