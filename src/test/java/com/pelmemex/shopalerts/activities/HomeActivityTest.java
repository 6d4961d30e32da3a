/*
 * Starts the app the way the launcher does and follows a new user through first use. With no user,
 * the launcher activity opens WebViewActivity on the first_use_wv page and finishes itself. Once a
 * user is created through StandIn and handed to the page's JavaScript interface, HomeActivity
 * starts. After its loading ends, it shows three tabs and the seeded deals in the first tab.
 * launch and texts are helpers shared by both tests.
 */
package com.pelmemex.shopalerts.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.adapters.SmartFragmentStatePagerAdapter;
import com.pelmemex.shopalerts.networking.WebViewJSInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@After
	public void stopServer() {
		StandIn.stop();
	}

	@Test
	public void launcherWithoutUserLeadsToFirstUsePage() throws Exception {
		Activity home = launch();

		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		// Only the end of the URL is checked, so this holds whatever base it resolves against;
		// this test starts no server.
		assertTrue(next.getStringExtra(WebViewActivity.EXTRA_URL).endsWith("shopalerts/app/first_use_wv"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void firstUsePageHandsTheUserOverAndHomeShowsTheSeededDeals() throws Exception {
		StandIn.start();
		Intent firstUse = shadowOf(launch()).getNextStartedActivity();
		WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, firstUse).setup().get();
		// The first-use page shows a custom view in its action bar.
		assertTrue((page.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);

		// What the page's script does (Robolectric's WebView runs none): create the user, hand it over.
		JSONObject user = new JSONObject(StandIn.request("POST", "shopalerts/app/first_use?first_name=Ana"));
		// The WebView is the first child of the container.
		WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.ll_webview_container)).getChildAt(0);
		((WebViewJSInterface) shadowOf(webView).getJavascriptInterface("AirgramAndroid"))
				.login(String.valueOf(user.getLong("user_id")), user.getString("session_token"));
		// Lets any main-thread work posted by login run before the next started activity is read.
		shadowOf(Looper.getMainLooper()).idle();

		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
		// No location fix comes while home_data waits for one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The loading view turning GONE is the sign that home data has been shown.
		StandIn.waitUntil(() -> home.findViewById(R.id.loading_toast).getVisibility() == View.GONE);

		// Tab titles are read in view order, so this also fixes the tab order.
		assertEquals(Arrays.asList("All", "New", "Saved"), texts(home.findViewById(R.id.pstsTabs)));
		ViewPager pager = home.findViewById(R.id.vp_content);
		View allTab = ((SmartFragmentStatePagerAdapter) pager.getAdapter()).getRegisteredFragment(0).getView();
		// containsAll ignores order and any other text on the tab.
		assertTrue(texts(allTab).containsAll(Arrays.asList("Top picks", "20% off paperbacks", "Weekly ad")));
	}

	private static Activity launch() throws Exception {
		// The launcher activity is read from the manifest instead of being named, and it is built
		// with the launch intent itself.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// asSubclass throws if the launcher class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	/**
	 * Collects text depth first: a view's own text comes before that of its children, and a view
	 * that is both a TextView and a ViewGroup adds both.
	 */
	private static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		}
		// The instanceof test is part of the loop condition, so a view with no children runs the
		// loop zero times.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
		}
		return texts;
	}
}
