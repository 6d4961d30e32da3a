/*
 * Hosts a web view fragment and lets the page's JavaScript drive native features: action bar
 * options, a confirm dialog on back, a refresh flag for the caller, and camera capture with
 * upload. The page calls in through the ActivityHostingWebViewFragment methods, and the activity
 * answers by building JavaScript call strings for the fragment's evalJS. Camera results are kept
 * by image id in cameraResults until handleCameraUpload posts them through NetworkRequestService.
 * The service's local broadcast then looks up the waiting callback in cameraUploadCallbacks.
 * Action bar and back-prompt settings survive recreation through the saved instance state, while
 * the two camera maps do not.
 */
package com.pelmemex.shopalerts.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.fragments.SAWebViewFragment;
import com.pelmemex.shopalerts.networking.NetworkRequestService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseWebViewActivity extends BaseActivity implements SAWebViewFragment.ActivityHostingWebViewFragment {

	public static final String RESULT_EXTRA_REFRESH_ON_RESUME = "refresh_on_resume";
	
	private static final String TAG = BaseWebViewActivity.class.getSimpleName();
	
	/**
	 * Maps an image id to its captured image Uri and is filled on each successful camera result;
	 * entries stay after an upload, so the same id can be sent again.
	 */
	private HashMap<String, Uri> cameraResults = new HashMap<String, Uri>();
	/**
	 * Maps an image id to the page callback waiting for its upload result; each entry is removed
	 * when its result broadcast arrives.
	 */
	private HashMap<String, String> cameraUploadCallbacks = new HashMap<String, String>(); 
	
	private ActionBarOptionsInfo actionBarOptionsInfo;
	private PromptOnBackInfo promptOnBackInfo;

	private static class ActionBarOption implements Serializable {
		private static final long serialVersionUID = 0L;
		
		String label;
		String icon;
		boolean showAsAction;
		/**
		 * Position in the page's options array; it is passed back to the page's callback when the
		 * item is clicked.
		 */
		int index;
	}
	
	private static class ActionBarOptionsInfo implements Serializable {
		public static final String ACTION_BAR_OPTIONS_INFO_KEY = "Action_Bar_Options_Info";
		
		private static final long serialVersionUID = 0L;

		String jsCallback;
		ArrayList<ActionBarOption> options;
	}

	private static class PromptOnBackInfo implements Serializable {
		public static final String PROMPT_ON_BACK_INFO_KEY = "Prompt_On_Back_Info";
		
		private static final long serialVersionUID = 0L;
		
		String title;
		String message;
		String exitButtonLabel;
		String stayButtonLabel;
		String jsCallback;
	}

	public abstract void configureActionBar();
	public abstract void setWebViewFragment(SAWebViewFragment webViewFragment);
	public abstract SAWebViewFragment getWebViewFragment();
	
	@Override
	public void onBackPressed() {
        final SAWebViewFragment webViewFragment = getWebViewFragment();
        // A pending back prompt takes priority over the fragment's own back handling, and only the
        // exit button actually leaves.
        if (promptOnBackInfo != null) {
			new AlertDialog.Builder(this).setTitle(promptOnBackInfo.title)
					.setMessage(promptOnBackInfo.message)
					.setPositiveButton(promptOnBackInfo.exitButtonLabel,
			                           new DialogInterface.OnClickListener() {
				                           @Override
				                           public void onClick(DialogInterface dialog, int which) {
					                           // Calls the base behaviour directly, because calling
					                           // this class's onBackPressed would show the prompt
					                           // again.
					                           BaseWebViewActivity.super.onBackPressed();
				                           }
			                           })
					.setNegativeButton(promptOnBackInfo.stayButtonLabel,
			                           new DialogInterface.OnClickListener() {
				                           @Override
				                           public void onClick(DialogInterface dialog, int which) {
					                           // Staying only notifies the page when a callback
					                           // name was given; for example, the callback onStay
					                           // runs onStay().
					                           if (promptOnBackInfo.jsCallback != null && webViewFragment != null) {
						                           webViewFragment.evalJS(String.format("%s()", promptOnBackInfo.jsCallback));
					                           }
				                           }
			                           }).show();
		}
        else if (webViewFragment != null && webViewFragment.maybeHandleBackPressed()) {
            // Do nothing
        }
		else {
			// Reached when there is no prompt and the fragment is missing or did not consume the
			// back press.
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The subclass's action bar setup runs first, before the base title handling in
		// super.onCreate.
		configureActionBar();
		
		super.onCreate(savedInstanceState);
		
		configureWebViewDimensions();
		
		enableWebViewDebuggingIfDebug();

		// The receiver stays registered from creation until onDestroy, so upload results still
		// arrive while the activity is stopped.
		LocalBroadcastManager.getInstance(this).registerReceiver(uploadResultReceiver,
				new IntentFilter("NetworkRequestServiceResultNotification"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(uploadResultReceiver);
		super.onDestroy();
	}

	// Calls the page's upload callback with the outcome that NetworkRequestService reports.
	private final BroadcastReceiver uploadResultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String imageId = intent.getStringExtra(NetworkRequestService.EXTRA_ID);
			// remove both fetches and drops the callback, so an unknown or repeated id gives null
			// and nothing is called.
			String jsCallback = cameraUploadCallbacks.remove(imageId);
			final SAWebViewFragment webViewFragment = getWebViewFragment();
			if (jsCallback != null && webViewFragment != null) {
				// For example, callback uploadDone with id abc and a true result runs
				// uploadDone("abc","ok");.
				webViewFragment.evalJS(String.format("%s(\"%s\",\"%s\");", jsCallback, imageId,
						intent.getBooleanExtra(NetworkRequestService.EXTRA_RESULT, false) ? "ok" : "error"));
			}
		}
	};
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Each start sweeps old cached image files.
		clearImageFileCache();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Either value may be null; it is stored as null and comes back as null on restore.
		outState.putSerializable(ActionBarOptionsInfo.ACTION_BAR_OPTIONS_INFO_KEY, actionBarOptionsInfo);
		outState.putSerializable(PromptOnBackInfo.PROMPT_ON_BACK_INFO_KEY, promptOnBackInfo);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		actionBarOptionsInfo = (ActionBarOptionsInfo)savedInstanceState.getSerializable(ActionBarOptionsInfo.ACTION_BAR_OPTIONS_INFO_KEY);
		promptOnBackInfo = (PromptOnBackInfo)savedInstanceState.getSerializable(PromptOnBackInfo.PROMPT_ON_BACK_INFO_KEY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other non-zero request code is handed to the shared Facebook instance's authorize
		// callback.
		if (requestCode == CameraActivity.REQUEST_CODE) {
			onCameraResult(resultCode, data);
		} else if (requestCode != 0) {
			MainApplication.sharedApplication().sharedFacebook().authorizeCallback(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStop() {
		// Cookies are flushed to storage before the activity stops.
		CookieSyncManager.getInstance().sync();
		
		super.onStop();
		
		// Applies a fade-in and right-slide-out animation to the transition away from this
		// activity.
		overridePendingTransition(R.anim.fade_in, R.anim.right_slide_out);
	}

	@Override
	public void onResetState() {
		// Clears both page-set features together: the action bar options and the back prompt.
		removeActionBarOptions();
		removePromptOnBack();
	}

	@Override
	public void setPromptOnBack(String title, String message,
	                            String exitButton, String stayButton, String jsCallback) {
		promptOnBackInfo = new PromptOnBackInfo();
		promptOnBackInfo.title = title;
		promptOnBackInfo.message = message;
		promptOnBackInfo.exitButtonLabel = exitButton;
		promptOnBackInfo.stayButtonLabel = stayButton;
		promptOnBackInfo.jsCallback = jsCallback;
	}

	@Override
	public void removePromptOnBack() {
		promptOnBackInfo = null;
	}

	@Override
	public void setRefreshOnBack() {
		// The result carries the refresh flag back to the activity that started this one, which
		// only receives it if it used startActivityForResult.
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra(RESULT_EXTRA_REFRESH_ON_RESUME, true);
		setResult(RESULT_OK, intent);
	}

	@Override
	public void setActionBarOptions(String jsCallback, JSONArray optionsJsonArray) {
		actionBarOptionsInfo = new ActionBarOptionsInfo();
		actionBarOptionsInfo.jsCallback = jsCallback;
		actionBarOptionsInfo.options = new ArrayList<ActionBarOption>();
		
		// Each element becomes an option that keeps its array index; a missing label becomes
		// empty, a missing icon null, and a missing show_as_action false.
		for (int i = 0; i < optionsJsonArray.length(); ++i) {
			JSONObject optionJson = optionsJsonArray.optJSONObject(i);
			
			ActionBarOption option = new ActionBarOption();
			option.label = optionJson.optString("label");
			option.icon = optionJson.optString("icon", null);
			option.showAsAction = optionJson.optBoolean("show_as_action");
			option.index = i;
			actionBarOptionsInfo.options.add(option);
		}
		
        // Rebuilds the options menu so the new options appear.
        invalidateOptionsMenu();
	}

	@Override
	public void removeActionBarOptions() {
		actionBarOptionsInfo = null;
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenuHelper(Menu menu) {
		boolean result = false;
		
		if (actionBarOptionsInfo != null) {
			for (int i = 0; i < actionBarOptionsInfo.options.size(); ++i) {
				final ActionBarOption option = actionBarOptionsInfo.options.get(i);
				
		        // The loop index is used as the order, so items keep the page's array order.
		        MenuItem item = menu.add(Menu.NONE, Menu.NONE, i, option.label);
				
		        if (option.showAsAction) {
		        	item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		        	
					// Only the icon names search and heart map to drawables; any other
					// always-shown item keeps just its label.
					if ("search".equals(option.icon)) {
	                    item.setIcon(R.drawable.search_button_states);
					}
					else if ("heart".equals(option.icon)) {
	                    item.setIcon(R.drawable.action_bar_heart);
					}
				}
				else {
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
		        
                // The listener returns true, so the click is consumed here.
                item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        invokeActionBarOptionCallback(option);
                        return true;
                    }
                });
			}
			
			// True only when page options exist, even if the list is empty.
			result = true;
		}
		
		return result;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		configureWebViewDimensions();
		
		// Any orientation other than landscape, including undefined, is reported as portrait.
		final String orientation = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
		final SAWebViewFragment webViewFragment = getWebViewFragment();
		
		if (webViewFragment != null) {
			// For example, rotating to landscape runs pc_orientation_did_change('landscape').
			webViewFragment.evalJS(String.format("pc_orientation_did_change('%s')", orientation));
		}
	}

	protected void configureWebViewDimensions() {
		final SAWebViewFragment webViewFragment = getWebViewFragment();
		if (webViewFragment != null) {
			webViewFragment.setDimensions(false);
		}
	}
	
	@SuppressLint("NewApi")
	protected void enableWebViewDebuggingIfDebug() {
	    final boolean isDebuggable = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
	    final boolean hasKitKat = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
	    // Web contents debugging is only turned on for debuggable builds on KitKat or later, where
	    // this API exists.
	    if (isDebuggable && hasKitKat) {
	    	WebView.setWebContentsDebuggingEnabled(true);
	    }
	}
	
	protected void clearImageFileCache() {
		final File cacheDir = getCacheDir();
		final FilenameFilter filter = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// Only cache files whose names start with img are candidates for deletion.
				return filename.startsWith("img");
			}
		};
		// Delete cached images older than three hours.
		for (File img : cacheDir.listFiles(filter)) {
			// 3 * 60 * 60000 is 10,800,000 ms; files last modified before now minus that are
			// deleted.
			if (img.lastModified() < System.currentTimeMillis() - (3 * 60 * 60000)) {
				img.delete();
			}
		}
	}

	private void invokeActionBarOptionCallback(ActionBarOption option) {
		final SAWebViewFragment webViewFragment = getWebViewFragment();
		if (webViewFragment != null) {
			// For example, callback onOption with the second option runs onOption(1).
			getWebViewFragment().evalJS(String.format("%s(%d)", actionBarOptionsInfo.jsCallback, option.index));
		}
	}
	
	private void onCameraResult(int resultCode, Intent data) {
		// data is read without a null check, so the camera result must carry an intent even when
		// it is canceled.
		final String imageId = data.getStringExtra(CameraActivity.EXTRA_ID);
		final String jsCallback = data.getStringExtra(CameraActivity.EXTRA_CALLBACK);
		
		// Status starts as error, so any result code other than OK or CANCELED reports error.
		String status = "error";
		String thumbBase64Data = null;    // Base64
	
		if (resultCode == Activity.RESULT_OK) {
			Uri image = data.getData();
			cameraResults.put(imageId, image);
			
			Uri thumb = data.getParcelableExtra(CameraActivity.EXTRA_THUMB_URI);
			if (thumb != null) {
				try {
                    File thumbImageFile = new File(thumb.getPath());
					// The buffer is sized to the file's length and filled by a single read; the
					// thumbnail file is deleted once it has been read.
					byte[] thumbData = new byte[(int)thumbImageFile.length()];
	                
	                FileInputStream fis = new FileInputStream(thumbImageFile);
                    fis.read(thumbData);
                    fis.close();
	                
	                thumbImageFile.delete();
                    // NO_WRAP keeps the Base64 on one line inside the JavaScript string literal.
                    thumbBase64Data = new String(Base64.encode(thumbData, Base64.NO_WRAP));
                } catch (IOException e) {
                    // If reading fails, the result still reports ok, just without thumbnail data.
                    e.printStackTrace();
                }
			}
			
			// Status becomes ok whether or not a thumbnail was read.
			status = "ok";
		}
		else if (resultCode == Activity.RESULT_CANCELED) {
			status = "canceled";
		}
		
		// For example, callback camDone, id x1 and status ok with thumbnail T give camDone("x1",
		// "ok","T");.
		String callback = String.format("%s(\"%s\", \"%s\"", jsCallback, imageId, status);
		if (thumbBase64Data != null) {
			callback += ",\"" + thumbBase64Data + "\"";
		}
		callback += ");";

		final SAWebViewFragment webViewFragment = getWebViewFragment();
		if (webViewFragment != null) {
			webViewFragment.evalJS(callback);
		}
	}
	
	@Override
	public void handleCameraUpload(String imageId, String jsCallback, String uploadUrl) {
		// Uploading an id with no captured image calls back error at once and sends no request.
		if (!cameraResults.containsKey(imageId)) {
			final SAWebViewFragment webViewFragment = getWebViewFragment();
			if (webViewFragment != null) {
				webViewFragment.evalJS(String.format("%s(\"%s\",\"%s\");", jsCallback, imageId, "error"));
			}
		}
		else {
			cameraUploadCallbacks.put(imageId, jsCallback);
			// Sends the stored image as a JPEG POST under the image id, which uploadResultReceiver
			// later reads from EXTRA_ID to find this callback.
			NetworkRequestService.sendRequest(imageId, "POST", uploadUrl, cameraResults.get(imageId), "image/jpeg", true);
		}
	}
}
