/*
 * Process-wide application object. onCreate records the singleton that sharedApplication and
 * getAppContext hand out, restores a saved Facebook token, starts the crash reporting, image and
 * attribution libraries, and sets WebView cookies describing the app, device and screen. Later,
 * updateCookies rewrites the xparams cookie from the newest last-known location and any pending
 * notification data, which handleNotificationData stores before going home. User-id changes and
 * resets restart GeoService. onNewSessionStarted feeds a location fix to SessionTracker for its
 * app_opened call.
 */
package com.pelmemex.shopalerts.core;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.pelmemex.shopalerts.activities.DebugSettingsActivity;
import com.pelmemex.shopalerts.activities.HomeActivity;
import com.pelmemex.shopalerts.fragments.SAWebViewFragment;
import com.pelmemex.shopalerts.helpers.ExpiringVal;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.location.GeoService;
import com.pelmemex.shopalerts.location.LocationWrapper;
import com.pelmemex.shopalerts.models.User;
import com.crashlytics.android.Crashlytics;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.android.Facebook;
import com.kochava.android.tracker.Feature;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class MainApplication extends Application {

	// ***************************************************************************
	// Private Static Properties

	private static MainApplication instance;
	/**
	 * Log tag, also passed as the first argument of each GeoService.startService call here.
	 */
	private static final String TAG = "MainApplication";

	/**
	 * Attribution tracker built in onCreate; it stays null until then.
	 */
	protected static Feature kochavaTracker;

	// ***************************************************************************
	// Custom Exceptions

	public static class Exception extends RuntimeException {
		/**
		 * This nested name shadows java.lang.Exception inside the class, which is why the catch in
		 * enableOverflowMenuOnOlderDevices spells out java.lang.Exception.
		 */
		private static final long serialVersionUID = 5063089768597389872L; 
		public Exception(String mes){ super(mes); } 
	}	

	// ***************************************************************************
	// Static PublicMethods

	public static MainApplication sharedApplication() {
		// Throws rather than returning null before onCreate runs, so getAppContext, registerC2DM
		// and getLastLocation fail at once instead of passing on a null context.
		if (instance == null) {
			throw new MainApplication.Exception("MainApplication instance not initialized");
		}
		return instance;
	}

	public static Context getAppContext() {
		return sharedApplication().getApplicationContext();
	}

	public static String appName() { return "Shopular"; }
	public static String defaultServerBaseUrl() { return "http://api.example"; }

	public static String c2dmRegIdApiPath() { return "shopalerts/app/set_c2dm_reg_id"; }

	// Looks up the bundled asset file name for a cache key
	public static String getBundledAssetFileName(String cacheKey) {
		// Any key without a bundled copy yields null.
		return BundledAssets.map.get(cacheKey);
	}

	// ***************************************************************************
	// Public static Properties

	public static final String FB_APP_ID = "YOUR_FACEBOOK_APP_ID";

	// ***************************************************************************
	// Private Properties

	private Facebook facebook;

	/**
	 * Filled by handleNotificationData and read by updateCookies.
	 */
	private ExpiringVal<String> currentNotificationData;

	// ***************************************************************************
	// Public Methods

	public MainApplication() {
		// Built here, before onCreate, so that onCreate can restore a saved token into it.
		this.facebook = new Facebook(FB_APP_ID);
		this.currentNotificationData = new ExpiringVal<String>();
	}

	public void showDebugSettings(Activity fromActivity) {
		Intent debugIntent = new Intent(fromActivity, DebugSettingsActivity.class);
		fromActivity.startActivity(debugIntent);
	}

	public void goHome() {
		startActivity(HomeActivity.mainActivityIntent());
	}

	public boolean shouldShowFirstUse() {
		return User.sharedUser().getUserId() == null;
	}


	public void resetAppComponents() {
		GeoService.startService(TAG, true);

		goHome();
	}

	public void onUserIdChanged() {
		// Records a deadline one hour ahead: 1000*60*60 = 3,600,000 ms added to now, so a current
		// time of 1,000,000 stores 3,601,000. commit writes synchronously before the service
		// restarts.
		Utils.sharedPrefs().edit()
				.putLong("set_signup_source_latlng_max_timestamp", System.currentTimeMillis() + 1000*60*60)
				.commit();

		GeoService.startService(TAG, true);
		registerC2DM();
	}

	public Facebook sharedFacebook() {
		return this.facebook;
	}

	public void handleNotificationData(String notifData, SAWebViewFragment saWebViewFragment) {
		// Stored with a 10,000 ms (10 s) lifetime; updateCookies sends it as notif_data while
		// value() still returns it.
		this.currentNotificationData.setValue(notifData, 1000 * 10);
		goHome();
	}

	public void onNewSessionStarted() {
		// Request a location fix for the new session
		LocationWrapper locWrapper = new LocationWrapper(this);
		// The fix arrives asynchronously. SessionTracker fires app_opened 4 s after a new session
		// starts and sends no location if none has arrived by then.
		locWrapper.getLocation(2.0, 200.0, 20.0, new LocationWrapper.LocationWrapperListener() {

			@Override
			public void onLocationReceived(Location location) {
				// Save to the SessionTracker singleton till the session app_open call is made
				SessionTracker.setLocation(location);
			}
		});
	}

	public void setCookieVal(String key, String val) {
		// Builds one key=value pair, e.g. key xapp and value abc give xapp=abc, and sets it for
		// the URL Utils.absoluteServerUrl builds for an empty path.
		String cookieVal = String.format("%s=%s", key, val);
		CookieManager.getInstance().setCookie(Utils.absoluteServerUrl("", null), cookieVal);
	}
	
	public static void registerC2DM() {
		Context context = MainApplication.sharedApplication();

		// From API 21 on, startService rejects implicit intents, so the package is set so that
		// only the registration service receives it.
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf"); // the registration service's app
		// The PendingIntent identifies this app to the registration service. Its Intent is never
		// fired; it names this package and, where the flag exists (M+), is immutable, so the other
		// app cannot fill it in and send it as this app.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent().setPackage(context.getPackageName()),
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)); // boilerplate
		registrationIntent.putExtra("sender", "c2dm-sender@example.com"); 
		context.startService(registrationIntent);
	}

	public void updateCookies() {

		// Only the scheme is set; the builder is used to percent-encode the parameters and join
		// them with &.
		Uri.Builder builder = new Uri.Builder().scheme("http");

		Location lastLoc = getLastLocation();
		// With no last-known location the cookie carries no location fields.
		if (lastLoc != null) {

			builder.appendQueryParameter("lat", "" + lastLoc.getLatitude());
			builder.appendQueryParameter("lng", "" + lastLoc.getLongitude());
			builder.appendQueryParameter("acc", "" + lastLoc.getAccuracy());	
			builder.appendQueryParameter("provider", lastLoc.getProvider());	
			builder.appendQueryParameter("pos_ts", "" + lastLoc.getTime());	
			builder.appendQueryParameter("cur_ts", "" + System.currentTimeMillis());	
		}

		if (currentNotificationData.value() != null) {
			builder.appendQueryParameter("notif_data", currentNotificationData.value());
		}

		// Null when no parameter was appended; the next line then writes an empty value, giving
		// xparams= alone.
		String extras = builder.build().getEncodedQuery();

		// Pass the encoded query string in the xparams cookie
		String cookieVal = String.format("xparams=%s", extras != null ? extras : "");
		CookieManager.getInstance().setCookie(Utils.absoluteServerUrl("", null), cookieVal);
	}
	
	// ***************************************************************************
	// Application Event Handlers

	@Override
	public void onCreate() {

		// Assigned first, so that sharedApplication succeeds for everything from here on.
		MainApplication.instance = this;
		
		// Facebook access token
		SharedPreferences prefs = Utils.sharedPrefs();
		// A stored token is restored with its expiry; a missing expiry reads as 0.
		String accessToken = prefs.getString("fb_access_token", null);
		long expires = prefs.getLong("fb_access_expires", 0);
		if(accessToken != null) {
			facebook.setAccessToken(accessToken);
			facebook.setAccessExpires(expires);
		}

		super.onCreate();
		Crashlytics.start(this); // Initiate Crashlytics
		// Java memory and transcoder: Fresco's native libimagepipeline.so and native-imagetranscoder do not load in this build
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).experiment().setNativeCodeDisabled(true).build());
		
		HashMap<String, Object> kochavaSettings = new HashMap<String, Object>();
		kochavaSettings.put("kochava_app_id", "YOUR_KOCHAVA_APP_ID");
		kochavaSettings.put("request_attribution",   true); // Request attribution data
	    kochavaTracker = new Feature(this, kochavaSettings);

		enableOverflowMenuOnOlderDevices();

		// Set up cookies with app params
		Utils.populateCommonHttpHeaders(this);

        CookieSyncManager.createInstance(this);
		setCookieVal("xapp", Utils.getXAppString());
		setCookieVal("xmodel", Utils.getXModelString());
		setCookieVal("xsys", Utils.getXSysString());

		DisplayMetrics dm = Utils.getDisplayMetrics();
		ArrayList<String> resTuple = new ArrayList<String>();

		// Min and max make the pair independent of orientation: 1920x1080 and 1080x1920 both give
		// 1080 then 1920.
		int minRes = Math.min(dm.widthPixels, dm.heightPixels);
		int maxRes = Math.max(dm.widthPixels, dm.heightPixels);

		resTuple.add(Integer.toString(minRes)); 					// minRes
		resTuple.add(Integer.toString(maxRes));						// maxRes
		resTuple.add(Float.toString(dm.density)); 				// density
		resTuple.add(Integer.toString(dm.densityDpi));		// densityDPI
		// Joined with slashes, e.g. 1080, 1920, density 3.0 and 480 dpi give 1080/1920/3.0/480.
		setCookieVal("xres", TextUtils.join("/", resTuple));
	}
	
	// ***************************************************************************
	// Private Methods	

	private Location getLastLocation() {

		// Get last known network location, or gps, whichever is most recent
		LocationManager locMgr = (LocationManager) sharedApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Either provider may return null, for instance when it has never produced a fix.
		Location gpsLoc = locMgr.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLoc = locMgr.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (gpsLoc != null && networkLoc != null) {
			// Only a strictly newer network fix wins, so on equal timestamps the GPS fix is
			// returned.
			return networkLoc.getTime() > gpsLoc.getTime()
				? networkLoc : gpsLoc;
		}

		// When one fix is missing the other is returned; when both are missing the result is null.
		return (gpsLoc != null) ? gpsLoc : networkLoc;
	}


	public void enableOverflowMenuOnOlderDevices() {

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Log.v(TAG, "Running KITKAT so don't need to check the menu button anymore");
		} else {

			// Force the overflow menu by clearing the permanent menu key flag via reflection
			try {
				ViewConfiguration config = ViewConfiguration.get(this);
				// Clearing this private flag makes the platform report no hardware menu key, so
				// the action bar shows its overflow button. Any reflection failure is swallowed
				// and leaves the menu as it was.
				Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
				if(menuKeyField != null) {
					menuKeyField.setAccessible(true);
					menuKeyField.setBoolean(config, false);
				}
			}
			catch(java.lang.Exception ignore) {}
		}
	}
}
