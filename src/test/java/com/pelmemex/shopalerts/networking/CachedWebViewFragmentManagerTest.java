/*
 * Exercises cached web pages as WebViewActivity opens them. The first load comes from the server,
 * then from the in-memory cache and, once memory is cleared, from disk, both with the server down.
 * A final refresh goes to a restarted server that answers 304 with a new soft TTL. The page's
 * script hears the refresh outcome as pc_refresh_ok() or pc_refresh_failed(), and the network
 * error view must stay hidden while a cached copy shows. A second test covers the error view with
 * no cache and the try-again button recovering.
 */
package com.pelmemex.shopalerts.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.HomeActivity;
import com.pelmemex.shopalerts.activities.WebViewActivity;
import com.pelmemex.shopalerts.fragments.SAWebViewFragment;
import com.pelmemex.shopalerts.helpers.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** Cached web pages (cache_wv), as an action opens them. */
@RunWith(RobolectricTestRunner.class)
public class CachedWebViewFragmentManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private String url;
	/**
	 * Port of the first server, so StubServer can be restarted at the address the app already
	 * resolves URLs against.
	 */
	private int port;

	@Before
	public void start() {
		port = Uri.parse(StandIn.start()).getPort();
		url = Utils.resolveUrl("shopalerts/app/terms");
	}

	@After
	public void stop() {
		StandIn.stop();
		// Removes the soft TTL override so later tests get the server's default.
		System.clearProperty("stubserver.page_soft_ttl");
		CachedWebViewFragmentManager.clearInMemoryCache();
	}

	/**
	 * Opens the terms page with cached webviews allowed and a refresh on every resume.
	 */
	private ActivityController<WebViewActivity> open() {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra(WebViewActivity.EXTRA_URL, url)
				.putExtra(WebViewActivity.EXTRA_ALLOW_CACHED_WEBVIEW, true)
				.putExtra(WebViewActivity.EXTRA_REFRESH_ON_RESUME_BEHAVIOR, SAWebViewFragment.REFRESH_ON_RESUME_BEHAVIOR_ALWAYS);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
	}

	private static WebView webView(ActivityController<WebViewActivity> c) {
		return (WebView) ((ViewGroup) c.get().findViewById(R.id.ll_webview_container)).getChildAt(0);
	}

	/**
	 * Null until the webview has received HTML through loadDataWithBaseURL.
	 */
	private static String shown(WebView w) {
		return shadowOf(w).getLastLoadDataWithBaseURL() == null ? null : shadowOf(w).getLastLoadDataWithBaseURL().data;
	}

	private static int errorView(ActivityController<WebViewActivity> c) {
		return c.get().findViewById(R.id.rl_network_error_view).getVisibility();
	}

	@Test
	public void pagesComeFromMemoryThenDiskAndTheServerRenewsTheirSoftTtl() throws Exception {
		WebView first = webView(open());
		StandIn.waitUntil(() -> shown(first) != null);
		assertTrue(shown(first).contains("<h2>Terms of use</h2>"));

		StandIn.stop();
		ActivityController<WebViewActivity> fromMemory = open();
		// The cached copy is shown at once, before any refresh result.
		assertEquals(shown(first), shown(webView(fromMemory)));
		// Then the background refresh fails against the stopped server and the page is told.
		StandIn.waitUntil(() -> "javascript:pc_refresh_failed()".equals(shadowOf(webView(fromMemory)).getLastLoadedUrl()));
		assertEquals(View.GONE, errorView(fromMemory));

		// Forces the next open to read the copy on disk.
		CachedWebViewFragmentManager.clearInMemoryCache();
		ActivityController<WebViewActivity> fromDisk = open();
		StandIn.waitUntil(() -> "javascript:pc_refresh_failed()".equals(shadowOf(webView(fromDisk)).getLastLoadedUrl()));
		assertEquals(shown(first), shown(webView(fromDisk)));
		assertEquals(View.GONE, errorView(fromDisk));

		// The server has the same version: 304, and its soft_ttl replaces the one held.
		StubServer.start(port);
		// A soft TTL of 1, which the one-second-plus sleep below outlasts.
		System.setProperty("stubserver.page_soft_ttl", "1");
		ActivityController<WebViewActivity> renewed = open();
		StandIn.waitUntil(() -> "javascript:pc_refresh_ok()".equals(shadowOf(webView(renewed)).getLastLoadedUrl()));
		assertEquals(shown(first), shown(webView(renewed)));
		// The 304 refresh started no activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		// 1100 ms is past the one-second soft TTL that the 304 set.
		Thread.sleep(1100);
		renewed.pause().resume();
		// Once that TTL has run out, resuming the page starts HomeActivity.
		assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedLoadShowsNetworkErrorUntilTryAgainLoads() throws Exception {
		StandIn.stop();
		ActivityController<WebViewActivity> page = open();
		// With no server and nothing cached, the error view appears.
		StandIn.waitUntil(() -> errorView(page) == View.VISIBLE);

		// Restarted on the same port so the retry reaches it.
		StubServer.start(port);
		page.get().findViewById(R.id.btnTryAgain).performClick();
		StandIn.waitUntil(() -> shown(webView(page)) != null);
		assertTrue(shown(webView(page)).contains("<h2>Terms of use</h2>"));
		assertEquals(View.GONE, errorView(page));
	}
}
