/*
 * Runs the app end to end under Robolectric against the StandIn server, printing the visible texts
 * of each screen and saving PNG screenshots under target. start follows the launch chain: each
 * activity is built by hand from the intent the one before it started, taken from the
 * application's queue of started activities. Because of that, the steps must run in this order.
 * waitFor turns the main looper in 20 ms steps in step with the wall clock, and every wait in the
 * flow goes through it. launch, printTexts, collect, find and screenshot are the view helpers the
 * flow shares.
 */
package com.pelmemex.shopalerts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.networking.WebViewJSInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start command (see README; kept out of the default test run in pom.xml). It starts the server
 * stand-in, points the app at it, launches the launcher activity on a 360x640 dp phone as Android
 * would, and prints what each screen shows. Robolectric's WebView runs no JavaScript, so for the
 * first-use page this does what the page's script does: it asks the server to create the user and
 * hands id and token to the page's AirgramAndroid bridge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// String concatenation runs left to right, so the base URI is read only after
		// StandIn.start has returned.
		say("Server stand-in started at " + StandIn.start() + "; server_base_uri = " + Utils.getServerBaseUri());

		Application app = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage gives an intent with its component set, which launch needs to
		// load the activity class.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> launcher = launch("Launcher (MAIN/LAUNCHER)", intent);

		// Robolectric records started activities instead of creating them, so the first-use
		// activity is built by hand from the intent the launcher started.
		ActivityController<? extends Activity> firstUse = launch("First-use page", shadowOf(app).getNextStartedActivity());
		// Takes the first WebView in a depth-first walk of the first-use window.
		WebView page = find(firstUse.get().getWindow().getDecorView(), WebView.class);
		say("The page's script: POST first_use, then AirgramAndroid.login(user_id, session_token)");
		// The JSON answer holds user_id as a number and session_token as a string, so user_id is
		// read with getLong and passed to login as text.
		JSONObject user = new JSONObject(StandIn.request("POST", "shopalerts/app/first_use?first_name=Ana"));
		((WebViewJSInterface) shadowOf(page).getJavascriptInterface("AirgramAndroid"))
				.login(String.valueOf(user.getLong("user_id")), user.getString("session_token"));
		// Even with a condition that is already true, waitFor turns the looper once (20 ms), so
		// work that login posted to the main thread runs before the next intent is read.
		waitFor(() -> true);

		// Each getNextStartedActivity call removes the intent it returns, so this is the next one
		// started after the first-use page's intent.
		intent = shadowOf(app).getNextStartedActivity();
		// The home intent clears the task, as on a device.
		launcher.pause().stop().destroy();
		firstUse.pause().stop().destroy();
		final Activity home = launch("Home", intent).get();
		say("  (waiting for the location lookup and home_data)");
		// The wait ends only when both hold in the same turn: the loading toast is no longer
		// visible and the deal thumbnail has a drawable.
		waitFor(() -> home.findViewById(R.id.loading_toast).getVisibility() != View.VISIBLE
				&& ((ImageView) home.findViewById(R.id.ivDealThumbnail)).getDrawable() != null);
		// waitFor keeps turning the looper for one more second of wall time (1_000_000_000 ns)
		// before the screen is read.
		long imagesUntil = System.nanoTime() + 1_000_000_000L;
		waitFor(() -> System.nanoTime() > imagesUntil);
		say("Home screen:");
		printTexts(home.getWindow().getDecorView());
		screenshot(home, "target/home-screen.png");

		say("Side menu (the action bar's home button):");
		// clickMenuItem with android.R.id.home acts as a tap on the action bar's home button.
		shadowOf(home).clickMenuItem(android.R.id.home);
		final DrawerLayout drawer = home.findViewById(R.id.dlHome);
		// The drawer slides in as frames are drawn, as on a device's display.
		final View decor = home.getWindow().getDecorView();
		// The canvas is made once and reused on every turn; the decor view must already be laid
		// out, since createBitmap throws on a zero width or height.
		final Canvas display = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		waitFor(() -> {
			decor.draw(display);
			return drawer.isDrawerOpen(GravityCompat.START);
		});
		// Only the menu's subtree is printed, so the home texts behind the drawer are left out.
		printTexts(home.findViewById(R.id.flHomeMenu));
		screenshot(home, "target/home-menu.png");
		StandIn.stop();
	}

	/** Runs the main looper with its clock following real time (as on a device) until cond holds. */
	private static void waitFor(Callable<Boolean> cond) throws Exception {
		// 20 seconds of wall time in nanoseconds. The time check comes before the sleep, so cond
		// is called at least once, and an AssertionError is thrown only after the limit.
		long end = System.nanoTime() + 20_000_000_000L;
		do {
			if (System.nanoTime() > end) {
				throw new AssertionError("timed out");
			}
			// The sleep and idleFor use the same 20 ms, so a message posted with a 500 ms delay
			// runs after about 25 turns, close to when it would on a device.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		} while (!cond.call());
	}

	private static ActivityController<? extends Activity> launch(String step, Intent intent) throws Exception {
		say(step + ": " + intent.getComponent().getShortClassName()
				+ (intent.getStringExtra("url") != null ? " url=" + intent.getStringExtra("url") : ""));
		// The class is loaded from the intent's component name, so any activity the app starts can
		// be built; setup takes it through create, start, resume and visible.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		waitFor(() -> true);
		// An activity that calls finish during setup has no screen worth printing.
		if (c.get().isFinishing()) {
			say("  finishes at once");
		} else {
			printTexts(c.get().getWindow().getDecorView());
		}
		return c;
	}

	private static void printTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		say("  visible texts: " + texts);
	}

	private static void collect(View v, List<String> texts) {
		// A view hidden itself or through a parent, or with no part on screen, is skipped together
		// with its whole subtree.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		// TextView subclasses such as Button count too, but empty texts are left out; children are
		// visited depth first in child index order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), texts);
		}
	}

	/**
	 * Depth-first search that returns the first view of the given class, the root included, or
	 * null if there is none.
	 */
	private static <T extends View> T find(View v, Class<T> cls) {
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), cls);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size, so the activity must already have
		// been laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(path);
		// FileOutputStream does not create missing directories, so the target directory must
		// already exist.
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		say("  screenshot: " + png.getAbsolutePath());
	}

	private static void say(String s) {
		System.out.println(s);
	}
}
