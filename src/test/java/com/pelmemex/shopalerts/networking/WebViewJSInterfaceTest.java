/*
 * Calls the JavaScript bridge of WebViewActivity directly, as a page script would, and checks the
 * effect of each call: the back prompt, the refresh result, the action bar menu, the progress
 * spinner, camera capture and upload, and login of another user. Bridge calls take effect only
 * after the main looper idles, so each step calls idle() before checking. Answers to the page
 * arrive as javascript: URLs loaded into the webview, read through the webview shadow.
 */
package com.pelmemex.shopalerts.networking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.internal.view.menu.MenuItemImpl;
import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.StandIn;
import com.pelmemex.shopalerts.activities.CameraActivity;
import com.pelmemex.shopalerts.activities.HomeActivity;
import com.pelmemex.shopalerts.activities.WebViewActivity;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.User;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/** The page's bridge: each method called as a page's script would call it. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJSInterfaceTest {
	private WebViewActivity activity;
	private WebView webView;
	private WebViewJSInterface bridge;

	@Before
	public void openPage() throws Exception {
		StandIn.start();
		StandIn.newUser();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra(WebViewActivity.EXTRA_URL, Utils.resolveUrl("shopalerts/app/terms"));
		activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		webView = (WebView) ((ViewGroup) activity.findViewById(R.id.ll_webview_container)).getChildAt(0);
		// The bridge is looked up by the name the activity registered it under on the webview.
		bridge = (WebViewJSInterface) shadowOf(webView).getJavascriptInterface("AirgramAndroid");
	}

	@After
	public void stop() {
		StandIn.stop();
	}

	private void idle() {
		// Runs the queued main-thread tasks, where bridge calls and their callbacks land.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void promptOnBackAsksAndStayCallsThePage() {
		// The last argument is the script function called when the user chooses Stay.
		bridge.setPromptOnBack("Leave?", "Your changes are lost.", "Leave", "Stay", "onStay");
		idle();
		activity.onBackPressed();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Your changes are lost.", shadowOf(dialog).getMessage());
		// The negative button is Stay.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("javascript:onStay()", shadowOf(webView).getLastLoadedUrl());
		// Choosing Stay keeps the activity open.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void refreshOnBackAsksTheOpenerToRefresh() {
		bridge.setRefreshOnBack();
		idle();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// refresh_on_resume in the result intent tells the opening screen to reload.
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("refresh_on_resume", false));
	}

	@Test
	public void actionBarOptionsCallThePageWithTheirIndex() {
		// The JSON array lists the menu items in order; a click passes the item's index to the
		// callback, so Share at index 1 calls onOption(1).
		bridge.setActionBarOptions("onOption", "[{\"label\":\"Search\",\"icon\":\"search\",\"show_as_action\":true},{\"label\":\"Share\"}]");
		idle();
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertEquals("Share", menu.getItem(1).getTitle());
		((MenuItemImpl) menu.getItem(1)).invoke();
		assertEquals("javascript:onOption(1)", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void customProgressShowsAndHidesTheSpinner() {
		View spinner = activity.findViewById(R.id.rl_progress_spinner);
		// 2500 leaves the spinner visible, and 10000 below hides it.
		bridge.setCustomProgress(2500);
		idle();
		assertEquals(View.VISIBLE, spinner.getVisibility());
		bridge.setCustomProgress(10000);
		idle();
		assertEquals(View.GONE, spinner.getVisibility());
	}

	@Test
	public void pictureReachesThePageThenUploads() throws Exception {
		// The camera shadow needs a registered camera before CameraActivity can open one.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// 80 and 60 are the thumbnail width and height that the asserts below check.
		bridge.takePicture("p1", "onPicture", "Your receipt", 400, 300, 80, 60, 90, false);
		idle();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CameraActivity.REQUEST_CODE, started.requestCode);
		// Robolectric only records the started activity, so the camera is built by hand from the
		// recorded intent.
		final CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup().get();
		camera.findViewById(R.id.button_camera_shutter).performClick();
		StandIn.waitUntil(() -> camera.isFinishing());
		// Feeds the camera's result back to the page activity, as the system would.
		shadowOf(activity).callOnActivityResult(started.requestCode, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

		String js = shadowOf(webView).getLastLoadedUrl();
		assertTrue(js, js.startsWith("javascript:onPicture(\"p1\", \"ok\",\""));
		// In onPicture("p1", "ok","...") the first comma is followed by a space, so the first ,"
		// is the one after "ok"; the base64 text runs from there to just before the last three
		// characters.
		byte[] thumb = Base64.decode(js.substring(js.indexOf(",\"") + 2, js.length() - 3), Base64.DEFAULT);
		Bitmap thumbBitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		assertEquals(80, thumbBitmap.getWidth());
		assertEquals(60, thumbBitmap.getHeight());

		// Path of the full JPEG the camera saved.
		final File picture = new File(shadowOf(camera).getResultIntent().getData().getPath());
		byte[] jpeg = Files.readAllBytes(picture.toPath());
		// Cleared so that the next started service read is the upload.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		String upload = "shopalerts/app/upload_image?user_id=" + User.sharedUser().getUserId() + "&image_id=p1";
		bridge.handleCameraUpload("p1", "onUpload", Utils.resolveUrl(upload));
		// p2 has no saved picture, so the page hears error for it.
		bridge.handleCameraUpload("p2", "onUpload", Utils.resolveUrl(upload));
		idle();
		assertEquals("javascript:onUpload(\"p2\",\"error\");", shadowOf(webView).getLastLoadedUrl());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Runs the single queued upload request, the one for p1.
		Robolectric.buildService(NetworkRequestService.class, service).create().startCommand(0, 1);
		StandIn.waitUntil(() -> {
			idle();
			return "javascript:onUpload(\"p1\",\"ok\");".equals(shadowOf(webView).getLastLoadedUrl());
		});
		// A successful upload deletes the local picture.
		assertFalse(picture.exists());
		InputStream served = new URL(Utils.resolveUrl("uploads/" + User.sharedUser().getUserId() + "/p1.jpg")).openStream();
		// The server now holds the same bytes under uploads/<user id>/p1.jpg.
		assertArrayEquals(jpeg, served.readAllBytes());

		// With the server stopped the page hears of the failure.
		Files.write(picture.toPath(), jpeg);
		StandIn.stop();
		bridge.handleCameraUpload("p1", "onUpload", Utils.resolveUrl(upload));
		idle();
		// The queued request runs against the stopped server and fails.
		Robolectric.buildService(NetworkRequestService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		StandIn.waitUntil(() -> {
			idle();
			return "javascript:onUpload(\"p1\",\"error\");".equals(shadowOf(webView).getLastLoadedUrl());
		});
	}

	@Test
	public void loginOfAnotherUserResetsTheAppAndGoesHome() throws Exception {
		JSONObject other = new JSONObject(StandIn.request("POST", "shopalerts/app/first_use?first_name=Bo"));
		// Cleared so the next started activity read is the one the login causes.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The bridge takes the user id as a string.
		bridge.login(String.valueOf(other.getLong("user_id")), other.getString("session_token"));
		idle();
		assertEquals(String.valueOf(other.getLong("user_id")), User.sharedUser().getUserId());
		assertEquals(other.getString("session_token"), User.sharedUser().getSessionToken());
		Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
	}
}
