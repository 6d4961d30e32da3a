/*
 * Static helpers for the app. They build server URLs from a base URI kept in default shared
 * preferences, set up common HTTP headers, manage on-disk cache files, read display metrics and
 * convert units, format ages, counts and money, and give small view helpers. Most methods get the
 * application context from MainApplication.sharedApplication(), so they need it to be available.
 * Shared state lives in preferences ("server_base_uri", "install_guid", a cached "debug" flag) and
 * in the static header map, which stays empty until populateCommonHttpHeaders runs.
 */
package com.pelmemex.shopalerts.helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager.WakeLock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.networking.HttpClient;
import com.squareup.okhttp.Headers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils 
{
	public static final String ACTION_C2DM_RECEIVED = "com.pelmemex.shopalerts.intent.action.C2DM_RECEIVED";
	public static final String ACTION_NETWORK_RESPONSE_RECEIVED = "com.pelmemex.shopalerts.intent.action.ACTION_NETWORK_RESPONSE_RECEIVED";

	private static final String TAG = "Utils";
	/**
	 * Filled only by populateCommonHttpHeaders and handed out only as clones. A later populate
	 * call overwrites the same four keys through putAll.
	 */
	private static HashMap<String, String> commonHttpHeaders = new HashMap<String, String>();
	/**
	 * Does nothing but log unless isDebugBuild is true. It first clears every default preference,
	 * including install_guid and the cached debug flag, so a null baseUrl makes getServerBaseUri
	 * fall back to MainApplication.defaultServerBaseUrl(). Web data, cookies, the cache directory
	 * and the HTTP client are then reset.
	 */
	public static void setServerBaseUri(String baseUrl) {
		if (!isDebugBuild()) {
			Log.wtf(TAG,
					"Cannot set server base URI in non-debug builds");
			return;
		}

		// Because the cached "debug" flag is dropped here, the next isDebugBuild call checks
		// signatures again and stores the result again.
		sharedPrefs().edit().clear().commit();

		if (baseUrl != null) {
			sharedPrefs().edit().putString("server_base_uri", baseUrl).commit();
		}

		clearCookiesAndCaches();
		HttpClient.reset();
	}

	public static void clearCookiesAndCaches() {
		WebStorage.getInstance().deleteAllData();

		CookieManager.getInstance().removeAllCookie();
		// The sync after removeAllCookie flushes the removal to persistent storage.
		CookieSyncManager.getInstance().sync();

		Context ctx = MainApplication.sharedApplication();
		// deleteRecursive removes the cache directory itself as well as its contents.
		deleteRecursive(ctx.getCacheDir());
		ShopularPicasso.clearMemoryCache();
	}

	public static Uri getServerBaseUri() {
		String uri = sharedPrefs().getString("server_base_uri",
				MainApplication.defaultServerBaseUrl());
		return Uri.parse(uri);
	}

	/**
	 * soundName must be non-null. getIdentifier returns 0 for an unknown raw resource, so an
	 * unknown name gives null rather than a broken URI.
	 */
	public static Uri getSoundResourceUri(String soundName) {
		Uri rv;
		if (soundName.equals("default")) {
			rv = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		} else {
			String namespace = MainApplication.sharedApplication().getPackageName();
			int sid = MainApplication.sharedApplication().getResources()
					.getIdentifier(soundName, "raw", namespace);
			rv = (sid == 0 ? null : Uri.parse("android.resource://" + namespace + "/" + sid));
		}
		return rv;
	}
	public static String absoluteServerUrl(String partialUrl,
			HashMap<String, String> parameters) {
		Uri rv = getServerBaseUri();

		Uri.Builder urib = rv.buildUpon();
		// Geo updates are sent to the "pos." subdomain of the server host
		if(partialUrl != null && partialUrl.endsWith("shopalerts/app/update_geo") && rv.getAuthority().endsWith("shopularapp.com")) {
			String newAuthority = "pos."+rv.getHost();
			urib.authority(newAuthority);
			Log.i(TAG, "Changing URL authority to "+newAuthority);
		}
		urib.path(partialUrl);
		if (parameters != null && parameters.size() > 0) {
			List<Entry<String, String>> entries = new ArrayList<Entry<String, String>>(
					parameters.entrySet());
			Collections.sort(entries, new Comparator<Entry<String, String>>() {
				public int compare(Entry<String, String> a,
						Entry<String, String> b) {
					return a.getKey().compareTo(b.getKey());
				}
			});
			for (Entry<String, String> entry : entries) {
				String key = entry.getKey();
				String value = entry.getValue();
				if (value == null) {
					value = "";
				}
				urib.appendQueryParameter(key, value);
			}
		}
		rv = urib.build();

		return rv.toString();
	}

	/**
	 * Reads the arguments as alternating key and value, e.g. ("a","1","b","2") gives {a=1, b=2}.
	 * An odd count throws ArrayIndexOutOfBoundsException at the last key, and a repeated key keeps
	 * its later value.
	 */
	public static HashMap<String, String> stringMap(String... args) {
		HashMap<String, String> rv = new HashMap<String, String>();
		for (int i = 0; i < args.length; i += 2) {
			rv.put(args[i], args[i + 1]);
		}
		return rv;
	}

	public static SharedPreferences sharedPrefs() {
		Context ctx = MainApplication.sharedApplication();
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. A path that
	 * does not exist is left alone.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		Log.v(TAG, "Deleting recursively: " + fileOrDirectory);

		if (fileOrDirectory.exists()) {
			if (fileOrDirectory.isDirectory())
				for (File child : fileOrDirectory.listFiles())
					deleteRecursive(child);

			fileOrDirectory.delete();
		}
	}

	/**
	 * A plain file sitting at the subdirectory path is removed. A directory with more than
	 * maxFileCount entries is wiped whole rather than trimmed, so with maxFileCount 100, 101
	 * entries empty it. list() returns null for a missing directory, which skips the count check,
	 * and mkdirs then recreates the directory.
	 */
	public static void prepareCacheDir(Context ctx, String subDirName, int maxFileCount) {
		File cacheDir = new File(ctx.getCacheDir(), subDirName);
		if (cacheDir.exists() && !cacheDir.isDirectory()) {
			deleteRecursive(cacheDir);
		}

		String[] list = cacheDir.list();
		if (list != null && list.length > maxFileCount) {
			deleteRecursive(cacheDir);
		}

		cacheDir.mkdirs();
	}

	/**
	 * The name is the MD5 of the key's default-charset bytes in URL-safe Base64 with no wrapping.
	 * It has no '/' and is 24 characters, with "==" padding kept. The subdirectory is not created
	 * here; it must exist before writing, for example through prepareCacheDir with the same
	 * subDirName.
	 */
	public static File cacheDataFileForCacheKey(String subDirName, String cacheKey) {
		String digest;
		try {
			MessageDigest dig = MessageDigest.getInstance("MD5");
			digest = Base64.encodeToString(dig.digest(cacheKey.getBytes()), Base64.URL_SAFE
					| Base64.NO_WRAP);
		} catch (NoSuchAlgorithmException e) {
			Log.wtf(TAG, "No MD5...");
			return null;
		}

		Context context = MainApplication.sharedApplication();
		File cacheDir = context.getCacheDir();
		File subDir = new File(cacheDir, subDirName);
		return new File(subDir, digest);
	}

	/**
	 * Each call starts a new thread and returns at once, giving the caller no result or completion
	 * signal; failures are only logged. createNewFile leaves an existing file in place and
	 * FileOutputStream then truncates it, so old content is replaced. A missing parent directory
	 * makes createNewFile throw, and nothing is written.
	 */
	public static void saveFileInBackground(final File fname, final byte[] data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (fname.isDirectory()) {
					Log.wtf(TAG, "Attempting to write bytes to a directory: " + fname);
					return;
				} else {
					try {
						fname.createNewFile();
					} catch (IOException e) {
						Log.e(TAG, "Error creating file: " + fname, e);
						return;
					}
				}

				FileOutputStream fos;
				try {
					fos = new FileOutputStream(fname);
				} catch (FileNotFoundException e) {
					Log.wtf(TAG, "File not found..." + fname, e);
					return;
				}

				try {
					fos.write(data);
				} catch (IOException e) {
					Log.e(TAG, "Could not write to file..." + fname, e);
				} finally {
					try {
						fos.close();
					} catch (IOException e) {
						Log.e(TAG, "Error closing file..." + fname, e);
					}
				}
			}
		}).start();
	}

	@SuppressLint("DefaultLocale")
	public static void populateCommonHttpHeaders(Context context) {
		String pcSys = getXSysString();
		String pcApp = getXAppString();
		String pcModel = getXModelString();
		String webViewUserAgent = null;
		// On API 17+ the WebView user agent is read without building a view. Older versions create
		// a WebView and fall back to the "http.agent" system property if that throws.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webViewUserAgent = WebSettings.getDefaultUserAgent(context);
		} else {
			try {
				webViewUserAgent = (new WebView(context)).getSettings().getUserAgentString();
			} catch (Exception e) {
				Log.d (TAG, "Error Creating Webview.  Falling back to Http.Agent");
				webViewUserAgent = System.getProperty("http.agent");
			}
		}
		// User-Agent is the WebView agent, a space, the getXAppString value, then a fixed client
		// suffix.
		String userAgent = webViewUserAgent + " " + pcApp + " Apache-HttpClient/UNAVAILABLE (java 1.4)";
		// getInstallGuid may create and persist the device id here on first use.
		commonHttpHeaders.putAll(Utils.stringMap("X-Pc-Sys", pcSys, "X-Pc-Model", pcModel, "X-Pc-Device-Id", getInstallGuid(), "User-Agent", userAgent));
	}

	@SuppressLint("DefaultLocale")
	public static String getXSysString() {
		// For example "Android/19" on API level 19.
		return String.format("Android/%d", Build.VERSION.SDK_INT);
	}

	public static String getXModelString() {
		return String.format("%s/%s", Build.MANUFACTURER, Build.PRODUCT);
	}

	public static String getXAppString() {
		Context ctx = MainApplication.sharedApplication();
		PackageInfo pInfo;
		try {
			String namespace = MainApplication.sharedApplication().getPackageName();
			pInfo = ctx.getPackageManager().getPackageInfo(namespace, 0);
		} catch (NameNotFoundException e) {
			Log.wtf(TAG, e);
			throw new RuntimeException(e);
		}
		// Gives "a-<appName>/<versionName>", with "/d" added on debug builds, e.g. "a-Name/2.1/d".
		// A lookup failure is rethrown unchecked.
		return String.format("a-%s/%s%s", MainApplication.appName(), pInfo.versionName, (isDebugBuild() ? "/d" : ""));
	}

	@SuppressWarnings("unchecked")
	public static HashMap<String, String> getCommonHttpHeaders() {
		// The clone is shallow, but keys and values are immutable strings, so callers can add or
		// remove headers without touching the shared map.
		return (HashMap<String, String>) commonHttpHeaders.clone();
	}

	/**
	 * Generated once and persisted, then stable until preferences are cleared, which
	 * setServerBaseUri does.
	 */
	public static String getInstallGuid() {
		String rv = sharedPrefs().getString("install_guid", null);
		if (rv == null) {
			rv = UUID.randomUUID().toString();

			Editor editor = sharedPrefs().edit();
			editor.putString("install_guid", rv);
			editor.commit();
		}
		return rv;
	}

	/**
	 * Every line gets '\n' appended, so a missing final newline is added and "\r\n" becomes "\n".
	 * An IOException throws away the partial text and returns null. The stream is not closed here.
	 */
	public static String readRawTextFile(InputStream inputStream) {
		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);
		String line;
		StringBuilder text = new StringBuilder();

		try {
			while ((line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
		} catch (IOException e) {
			return null;
		}
		return text.toString();
	}

	/**
	 * Returns null when there is no WifiManager or no connection info.
	 */
	public static String getMacAddress() {
		String rv = null;
		WifiManager wm = (WifiManager) MainApplication.sharedApplication().getSystemService(Context.WIFI_SERVICE);
		if(wm != null) {
			WifiInfo info = wm.getConnectionInfo();
			if(info != null) {
				rv = info.getMacAddress();
			}
		}
		return rv;
	}

	/**
	 * The result is cached under "debug". Only the first call, or the first after preferences are
	 * cleared, compares each signing certificate's char string with R.string.debug_sig and stores
	 * true on a match. A failed package lookup stores false.
	 */
	public static boolean isDebugBuild() {
		boolean rv;
		if (sharedPrefs().contains("debug")) {
			rv = sharedPrefs().getBoolean("debug", false);
		} else {
			rv = false;
			Context context = MainApplication.sharedApplication();
			try {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
				for (Signature signature : packageInfo.signatures) {
					if (context.getString(R.string.debug_sig).equals(
							signature.toCharsString())) {
						Log.d(TAG, "This is a debug build!");
						rv = true;
						break;
					}
				}
			} catch (NameNotFoundException e) {
				Log.wtf(TAG, e);
			}

			sharedPrefs().edit().putBoolean("debug", rv).commit();
		}

		return rv;
	}

	public static String makeAbsoluteUrl(String base, String maybeRelative) {
		URI baseUri = null;
		try {
			baseUri = new URI(base);
		} catch (URISyntaxException e) {
		}

		if (baseUri != null) {
			URI resolved = baseUri.resolve(maybeRelative);
			maybeRelative = resolved.toString();
		}

		return maybeRelative;
	}
	
	public static String resolveUrl(String s) {
		return makeAbsoluteUrl(getServerBaseUri().toString(), s);
	}

	public static boolean isWifiEnabled() {
		WifiManager wifi = (WifiManager) MainApplication.sharedApplication().getSystemService(Context.WIFI_SERVICE);
		return wifi.isWifiEnabled();
	}

	/**
	 * Stops at the first element getString rejects and keeps the strings read before it.
	 */
	public static ArrayList<String> stringListFromJSONArray(JSONArray jsonArray) {
		ArrayList<String> rv = new ArrayList<String>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				rv.add(jsonArray.getString(i));
			} catch (JSONException e) {
				break;
			}
		}
		return rv;			
	}

	public static ArrayList<String> stringListFromJSONArrayString(String jsonArray) {
		JSONArray ja;
		try {
			ja = new JSONArray(jsonArray);
		} catch (JSONException e) {
			// Input that is not a JSON array gives an empty list rather than an error.
			return new ArrayList<String>();
		}
		return stringListFromJSONArray(ja);			
	}

	// The quoted ETag carries a query string; the value for the given key is read from it
	public static String customETagValue(Headers responseHeaders, String key) {
		String eTagValue = null;
		String etag = responseHeaders != null ? responseHeaders.get("ETag") : null;
		final String prefix = "\"";
		final String suffix = "\"";
		// Example: ETag "\"v=3&t=9\"" with key "v" gives "3". A missing, empty or unquoted ETag,
		// or an absent key, gives null.
		if (etag != null && !"".equals(etag)
				&& etag.startsWith(prefix) && etag.endsWith(suffix)) {
			etag = etag.substring(prefix.length(), etag.length()
					- suffix.length());
			// The server URL is only a prefix that lets Uri parse the text after "?" as a query
			// string; its own value does not change the result.
			Uri etagUri = Uri.parse(Utils.absoluteServerUrl("", null) + "?"
					+ etag);
			eTagValue = etagUri.getQueryParameter(key);
		}
		return eTagValue;

	}

	/**
	 * Releasing a lock that is no longer held throws a RuntimeException starting with "WakeLock
	 * under-locked"; only that case is logged and swallowed. Any other exception, including one
	 * with a null message such as a NullPointerException for a null lock, is rethrown.
	 */
	public static void safelyReleaseWakeLock(WakeLock wakeLock) {
		try {
			wakeLock.release();
		} catch (RuntimeException e) {
			final String expectedPattern = "WakeLock under-locked";

			if (e.getMessage() != null && e.getMessage().startsWith(expectedPattern)) {
				Log.e(TAG, expectedPattern + ", swallowing exception", e);

			} else {
				throw e;
			}
		}
	}

	public static String localStorageDatabasePath() {
		String namespace = MainApplication.sharedApplication().getPackageName();
		// Built from the system data directory and the package name, giving "<data
		// dir>/data/<package>/databases".
		return String.format("%s/data/%s/databases", Environment.getDataDirectory().toString(), namespace);
	}

	public static DisplayMetrics getDisplayMetrics() {
		WindowManager windowManager = (WindowManager) MainApplication.sharedApplication().getSystemService(Activity.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// getRealMetrics on API 17+ counts the full panel including system bars. Older versions
		// report the app area only, so pixel sizes differ across versions.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealMetrics(dm);
		} else {
			display.getMetrics(dm);
		}
		return dm;
	}

	public static String getDebugDisplayMetrics() {
		final Context context = MainApplication.sharedApplication();
		// Density comes from resource metrics, while the pixel sizes come from getDisplayMetrics.
		// Example output: "2 (xhdpi) height:1920px width:1080px", since "#.##" drops the trailing
		// ".0".
		float density = context.getResources().getDisplayMetrics().density;
		DisplayMetrics dm = getDisplayMetrics();
		String densityBucket = getScreenDensityBucket(context.getResources().getDisplayMetrics());
		return String.format("%s (%s) height:%spx width:%spx", 
				new DecimalFormat("#.##").format(density), densityBucket, new DecimalFormat("#").format(dm.heightPixels), new DecimalFormat("#").format(dm.widthPixels));
	}

	/**
	 * Known constants map to bucket names; any other value is returned as its number, e.g. 560
	 * gives "560".
	 */
	private static String getScreenDensityBucket(DisplayMetrics metrics) {
		String densityBucket;
		switch(metrics.densityDpi) {
			case DisplayMetrics.DENSITY_400:
				densityBucket = "400dpi";
				break;
			case DisplayMetrics.DENSITY_LOW:
				densityBucket = "ldpi";
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				densityBucket = "mdpi";
				break;
			case DisplayMetrics.DENSITY_TV:
				densityBucket = "tvdpi";
				break;
			case DisplayMetrics.DENSITY_HIGH:
				densityBucket = "hdpi";
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				densityBucket = "xhdpi";
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				densityBucket = "xxhdpi";
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				densityBucket = "xxxhdpi";
				break;
			default:
				densityBucket = metrics.densityDpi+"";
				break;
		}
		return densityBucket;
	}

	public static boolean isTablet() {
		double SMALLEST_DEVICE_SIZE_CONSIDERED_TABLET = 5.5;
		// The threshold is a diagonal of 5.5 inches as worked out by getApproximateDisplayInches.
		return getApproximateDisplayInches() >= SMALLEST_DEVICE_SIZE_CONSIDERED_TABLET;
	}

	public static double getApproximateDisplayInches() {
		DisplayMetrics dm = getDisplayMetrics();
		// Diagonal from pixels over the bucketed densityDpi, not the exact physical dpi. Example:
		// 1080x1920 at 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59 inches, which is not a tablet.
		return Math.sqrt(Math.pow((double) dm.widthPixels / dm.densityDpi, 2) + Math.pow((double) dm.heightPixels / dm.densityDpi, 2));
	}

	public static int dpToPx(int dp)	{
		DisplayMetrics metrics = getDisplayMetrics();
		// Adding 0.5 rounds positive values to the nearest pixel, e.g. 3dp at density 1.5 gives
		// 4.5 + 0.5, so 5.
		return (int) (dp * metrics.density + 0.5f);
	}

	/**
	 * Cents as dollars, e.g. 1250 gives "$12.50".
	 */
	public static String formatCurrency(long cents) {
		// Locale.US keeps '.' as the decimal separator whatever the device locale is.
		return String.format(Locale.US, "$%.2f", cents / 100.0);
	}

	/**
	 * A copy made by serializing the object and reading it back.
	 */
	public static Object deepCopy(Serializable object) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.close();
			// The object and everything it reaches must be Serializable. Any failure is wrapped in
			// a RuntimeException.
			return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Points a copy of a template action at one retailer, opened from the given source, and gives
	 * it tracking extras to fill.
	 */
	public static void fillAction(SAPI.Action action, Long retailerId, String source) {
		// Changes the given object in place, overwriting retailerId and dealViewSource. An
		// existing trackingExtras is kept.
		action.retailerId = retailerId;
		action.dealViewSource = source;
		if (action.trackingExtras == null) {
			action.trackingExtras = new SAPI.TrackingExtras();
		}
	}

	public static int pxToDp(int px) {
		DisplayMetrics metrics = getDisplayMetrics();
		// The cast truncates toward zero, e.g. 5px at density 1.5 gives 3.33, so 3.
		return (int) (px / metrics.density);
	}

	/**
	 * Ages under 10 seconds, including future times, show "now". Under a minute shows seconds,
	 * then minutes, hours and days, each truncated; 90 seconds gives "1" plus the minute
	 * abbreviation. Seven days or more shows day and short month, with the year only when it
	 * differs from this year.
	 */
	public static String formattedAgeFromNow(long millis) {
		String rv;
		Context ctx = MainApplication.sharedApplication();
		Calendar now = Calendar.getInstance();

		long nowMillis = System.currentTimeMillis();
		long deltaSeconds = (nowMillis-millis) / 1000;
		if(deltaSeconds < 10) {
			rv = ctx.getString(R.string.now);
		} else if(deltaSeconds < 60) {
			rv = deltaSeconds + ctx.getString(R.string.second_abbreviation);
		} else {
			long deltaMins = deltaSeconds / 60;
			if(deltaMins < 60) {
				rv = deltaMins + ctx.getString(R.string.minute_abbreviation);
			} else {
				long deltaHrs = deltaMins / 60;
				if(deltaHrs < 24) {
					rv = deltaHrs + ctx.getString(R.string.hour_abbreviation);	
				} else {
					long deltaDays = deltaHrs / 24;
					if(deltaDays < 7) {
						rv = deltaDays + ctx.getString(R.string.day_abbreviation);	
					} else {
						// One Calendar is reused, so the current year has to be read before it is
						// set to millis for the day, month and year labels.
						now.setTimeInMillis(nowMillis);
						long nowYear = now.get(Calendar.YEAR);

						now.setTimeInMillis(millis);
						long thenYear = now.get(Calendar.YEAR);							

						Locale locale = Locale.getDefault();
						String dayLabel = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
						String monthLabel = now.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale);
						if(thenYear == nowYear) {
							rv = dayLabel + " " + monthLabel;
						} else {
							String yearLabel = String.valueOf(thenYear);
							rv = dayLabel + " " + monthLabel + " " + yearLabel;
						}
					}
				}					
			}
		}

		return rv;
	}

	public static String formattedCount(Long count) {
		// Non-positive or null gives "". Examples: 999 gives "999", 1234 gives "1.2K", 25000 gives
		// "25K", 1500000 gives "1.5M". String.format uses the default locale, so the separator can
		// be ','.
		return count == null || count <= 0 ? 
		"" : count<1000 ? 
			count.toString() : count<9500 ? 
				String.format("%.1fK", count/1000f) : count<950000 ? 
					String.format("%.0fK", count/1000f) : String.format("%.1fM", count/(float)1E6);
	}
	
	public static int setColorAlpha(int originalColor, float alphaPercentage)
	{
		// alphaPercentage is a fraction from 0 to 1, e.g. 0.5 gives round(127.5) = 128. The
		// original alpha is discarded.
		int alpha = Math.round(255*alphaPercentage);
		int red = Color.red(originalColor);
		int green = Color.green(originalColor);
		int blue = Color.blue(originalColor);
		return Color.argb(alpha, red, green, blue);
	}
	
	public static boolean isValidEmail(CharSequence target) 
	{
	    return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	public enum DialogifySize {LARGE, SMALL};
	
	public static boolean maybeDialogifyOnTablet(Activity activity, DialogifySize dialogifySize) 
	{
		// Decided by a resource flag, not by isTablet.
		boolean shouldDialogifyActivity = activity.getResources().getBoolean(R.bool.should_dialogify_activities);
		if(shouldDialogifyActivity) {
			// requestWindowFeature only works before the activity sets its content, so this must
			// run early in creation.
			activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
			activity.getWindow().addFlags(LayoutParams.FLAG_DIM_BEHIND);
			DisplayMetrics metrics = getDisplayMetrics();
			LayoutParams params = activity.getWindow().getAttributes();
			boolean sideways = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
			// LARGE in landscape is 0.9 of the height wide and full height; in portrait it is 82%
			// of each side. SMALL is a square at 70% of the shorter side, e.g. 1200x1920 gives
			// 840x840.
			if(dialogifySize == DialogifySize.LARGE) {
				if(sideways) {
					params.width = (int) (0.9 * metrics.heightPixels);
					params.height = metrics.heightPixels;
				} else {
					params.width = (int) (metrics.widthPixels * 0.82);
					params.height = (int) (metrics.heightPixels * 0.82);
				}
			} else {
				int bothSides = (int) (0.7 * Math.min(metrics.widthPixels,metrics.heightPixels));
				params.width = bothSides;
				params.height = bothSides;
			}
			params.alpha = 1;
			params.dimAmount=0.5f;
			activity.getWindow().setAttributes(params);
		}
		return shouldDialogifyActivity;			
	}

	public static OnTouchListener simplePressedBackgroundOnTouchListener(View v)
	{
		// The background is captured once, so the listener must go on this same view.
		final Drawable defaultBGDrawable = v.getBackground();
		final Context context = MainApplication.sharedApplication();
		return new OnTouchListener() {
				
			    @Override
			    public boolean onTouch(View v, MotionEvent event) {
			        switch (event.getAction()) {
			        case MotionEvent.ACTION_DOWN:
			        	if(defaultBGDrawable == null) {
			        		v.setBackgroundResource(R.color.simple_background_pressed);
			        	} else {
			            	// SRC mode replaces the drawable's pixels with the pressed color
			            	// instead of blending with it.
			            	defaultBGDrawable.setColorFilter(context.getResources().getColor(R.color.simple_background_pressed), PorterDuff.Mode.SRC);
			        	}
			        	break;
			        case MotionEvent.ACTION_OUTSIDE:
			        case MotionEvent.ACTION_CANCEL:
			        case MotionEvent.ACTION_UP:
			        	if(defaultBGDrawable == null) {
	    					// Resource 0 removes the pressed background again when there was none
	    					// to begin with.
	    					v.setBackgroundResource(0);
			        	} else {
	    					defaultBGDrawable.clearColorFilter();
			        	}
			        	break;
			        }
			        // Returning false leaves the event unconsumed, so the view's own click
			        // handling still runs.
			        return false;
			    }
		};
	}
}
