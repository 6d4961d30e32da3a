package com.pelmemex.shopalerts.networking;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.pelmemex.shopalerts.activities.CameraActivity;
import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.fragments.SAWebViewFragment;
import com.pelmemex.shopalerts.models.User;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.IOException;

/**
 * The page's bridge to the app, exposed to JavaScript as "AirgramAndroid". The WebView calls these
 * methods on a background thread, so everything that touches the activity or views is posted to
 * the main thread.
 */
public class WebViewJSInterface {
	private static final String TAG = "WebViewJSInterface";

	private final SAWebViewFragment fragment;
	/**
	 * Every bridge method posts through this handler, so calls run on the UI thread in the order
	 * the page made them.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public WebViewJSInterface(SAWebViewFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Resolved when each posted runnable runs, not when the page calls. The fragment's activity
	 * must implement the host interface or the cast throws ClassCastException.
	 */
	private SAWebViewFragment.ActivityHostingWebViewFragment host() {
		return (SAWebViewFragment.ActivityHostingWebViewFragment) fragment.getActivity();
	}

	// Argument order as the host implements it (BaseWebViewActivity).
	@JavascriptInterface
	public void setPromptOnBack(final String title, final String message, final String exitButtonLabel,
	                            final String stayButtonLabel, final String jsCallback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				host().setPromptOnBack(title, message, exitButtonLabel, stayButtonLabel, jsCallback);
			}
		});
	}

	@JavascriptInterface
	public void removePromptOnBack() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				host().removePromptOnBack();
			}
		});
	}

	@JavascriptInterface
	public void setRefreshOnBack() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				host().setRefreshOnBack();
			}
		});
	}

	// itemsJson: [{"label": ..., "icon": "search"|"heart", "show_as_action": true|false}, ...];
	// choosing item i calls jsCallback(i) in the page.
	@JavascriptInterface
	public void setActionBarOptions(final String jsCallback, String itemsJson) {
		// The JSON is parsed on the calling thread before posting, so malformed options are logged
		// and dropped and never reach the host.
		final JSONArray items;
		try {
			items = new JSONArray(itemsJson);
		} catch (JSONException e) {
			Log.w(TAG, "Bad action bar options: " + itemsJson, e);
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				host().setActionBarOptions(jsCallback, items);
			}
		});
	}

	@JavascriptInterface
	public void removeActionBarOptions() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				host().removeActionBarOptions();
			}
		});
	}

	/**
	 * Opens the camera screen. The host gets the result (request 423) and answers
	 * jsCallback(imageId, "ok"|"canceled"|"error"[, base64 thumbnail]); the picture is kept for
	 * handleCameraUpload under imageId. It is written to the cache folder as "img*", which the
	 * host clears of old files.
	 */
	@JavascriptInterface
	public void takePicture(final String imageId, final String jsCallback, final String message,
	                        final int width, final int height, final int thumbWidth, final int thumbHeight,
	                        final int jpegQuality, final boolean allowRetakes) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The activity is used as a plain Activity here, so this call does not go through
				// host().
				Activity activity = fragment.getActivity();
				File output;
				try {
					// Each call gets a new, uniquely named file, so two pictures never share an
					// output.
					output = File.createTempFile("img", ".jpg", activity.getCacheDir());
				} catch (IOException e) {
					// Answers with the same callback shape the host uses, but with no thumbnail,
					// and the camera screen is not started.
					fragment.evalJS(String.format("%s(\"%s\",\"%s\");", jsCallback, imageId, "error"));
					return;
				}
				Intent intent = new Intent(activity, CameraActivity.class);
				intent.putExtra(CameraActivity.EXTRA_ID, imageId);
				intent.putExtra(CameraActivity.EXTRA_CALLBACK, jsCallback);
				intent.putExtra(CameraActivity.EXTRA_MESSAGE, message);
				intent.putExtra(CameraActivity.EXTRA_IMAGE_WIDTH, width);
				intent.putExtra(CameraActivity.EXTRA_IMAGE_HEIGHT, height);
				intent.putExtra(CameraActivity.EXTRA_THUMB_WIDTH, thumbWidth);
				intent.putExtra(CameraActivity.EXTRA_THUMB_HEIGHT, thumbHeight);
				intent.putExtra(CameraActivity.EXTRA_JPEG_QUALITY, jpegQuality);
				intent.putExtra(CameraActivity.EXTRA_ALLOW_RETAKES, allowRetakes);
				intent.putExtra(CameraActivity.EXTRA_OUTPUT, Uri.fromFile(output));
				// The activity starts the camera, so the result arrives there under
				// CameraActivity.REQUEST_CODE and not in the fragment.
				activity.startActivityForResult(intent, CameraActivity.REQUEST_CODE);
			}
		});
	}

	// Posts the picture taken under imageId to uploadUrl.
	@JavascriptInterface
	public void handleCameraUpload(final String imageId, final String jsCallback, final String uploadUrl) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				host().handleCameraUpload(imageId, jsCallback, uploadUrl);
			}
		});
	}

	// 10000 means done and hides the spinner; any other value shows it.
	@JavascriptInterface
	public void setCustomProgress(final int progress) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// The value is passed through unchanged and the fragment decides what it means.
				fragment.setCustomProgress(progress);
			}
		});
	}

	/**
	 * The first-use page hands over the user it signed up or signed in. On first use the app then
	 * goes home; when one user replaces another, login itself resets the app and goes home.
	 */
	@JavascriptInterface
	public void login(final String userId, final String sessionToken) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Read before User.login so the decision uses the state from before this login.
				boolean firstUse = MainApplication.sharedApplication().shouldShowFirstUse();
				User.sharedUser().login(userId, sessionToken);
				if (firstUse) {
					MainApplication.sharedApplication().goHome();
				}
			}
		});
	}
}
