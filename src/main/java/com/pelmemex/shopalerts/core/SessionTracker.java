package com.pelmemex.shopalerts.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.PowerManager;
import android.util.Log;

import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.Analytics;
import com.pelmemex.shopalerts.networking.HttpClient;

import java.util.UUID;

/**
 * Groups activity resumes and pauses into sessions kept in shared prefs. It reports app_opened and
 * app_closed to the server through alarms that this same receiver handles.
 */
public class SessionTracker extends BroadcastReceiver {

	// ************************************************
	// Private Properties
	
	private static final int SEC_AFTER_MOST_RECENT_ACTIVITY_PAUSE_TO_END_SESSION = 60*10; // 10 mins

	private static final String TAG = "SessionTracker";
	private static final String ALARM_ACTION_APP_OPENED = "app_opened";
	private static final String ALARM_ACTION_APP_CLOSED = "app_closed";
	private static Location loc;
	private static PowerManager.WakeLock wakeLock;
	
	// ************************************************
	// Public Methods
	
	public static void setLocation(Location newLoc) {
		loc = newLoc;
	}

	// ************************************************
	// Static Private Convenience Methods

	private static AlarmManager alarmMgr() {
		return (AlarmManager)MainApplication.sharedApplication().getSystemService(Context.ALARM_SERVICE);
	}
	
	// optional flags value
	private static PendingIntent pendingIntent(String action) {
		return pendingIntent(action, 0);
	}
	private static PendingIntent pendingIntent(String action, int flags) {
		Context context = MainApplication.sharedApplication();
		Intent intent = new Intent(context, SessionTracker.class);
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent, flags);
	}
	
	// ************************************************
	// Static Public Methods
	
	public static boolean isFirstEverSession() {
		// Returns true before any session has started, because the default is 1, and also during
		// the first session once the counter is 1.
		return Utils.sharedPrefs().getInt("session_counter", 1) == 1;
	}
	
	public static String currentSessionID() {
		return Utils.sharedPrefs().getString("session_id", null);
	}
	
	// ************************************************
	// Activity lifecycle hooks
	
	public static void onActivityPause() {
		
		Log.v(TAG, "SessionTracker onActivityPause");
		
		SharedPreferences prefs = Utils.sharedPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		long curr_ms = System.currentTimeMillis();
		
		// Calculate the session length during this activity, add it to whatever length is already recorded,
		// then store as the current length. This is then used by the app_closed() AlarmManager to create
		// a session length of the entire session 
		long prev_total_sess_len_ms = prefs.getLong("session_length_ms", 0);
		// With no resume recorded this adds 0, so a pause without a matching resume does not
		// change the length.
		long this_activity_sess_len_ms = curr_ms - prefs.getLong("session_last_resume_ms", curr_ms);
		long total_sess_len_ms = prev_total_sess_len_ms + this_activity_sess_len_ms;
		
		editor.putLong("session_length_ms", total_sess_len_ms);
		editor.putLong("session_last_pause_ms", curr_ms);
		// Removing this key stops a second pause from counting the same time twice.
		editor.remove("session_last_resume_ms");
		editor.commit();
		
		// Hang on, 10mins, if no new activities are resumed then end the session; AlarmManager service does this
		PendingIntent p = pendingIntent(ALARM_ACTION_APP_CLOSED);
		// Replaces any earlier app_closed alarm, so the session ends 10 minutes (600 s) after the
		// last pause.
		alarmMgr().set(AlarmManager.RTC_WAKEUP, curr_ms + SEC_AFTER_MOST_RECENT_ACTIVITY_PAUSE_TO_END_SESSION * 1000, p);
		Log.v(TAG, "Scheduling app_closed alarm");
		
	}
	
	public static void onActivityResume() {
		
		Log.v(TAG, "SessionTracker onActivityResume");
		
		SharedPreferences prefs = Utils.sharedPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		long curr_ms = System.currentTimeMillis();
		
		boolean newSession = false;
		
		if (prefs.getString("session_id", null) == null) {
			
			Log.v(TAG, "No existing session_id. Starting new session");
			newSession = true;
			
		} else {
			
			// Did it happen long ago?
			long last_pause_ms = prefs.getLong("session_last_pause_ms", 0);
			// A value of 0 means no pause has been recorded since the session started, so the
			// session is extended however much time has passed.
			if (last_pause_ms != 0 && curr_ms - last_pause_ms > 1000 * SEC_AFTER_MOST_RECENT_ACTIVITY_PAUSE_TO_END_SESSION)
			{
				newSession = true; // creates a new session only if the previous one is too old
				// This reads the old session from prefs and clears it before the new one is
				// written below. The edits on this editor are committed afterwards and set the new
				// session values.
				handleAlarmAction(ALARM_ACTION_APP_CLOSED); // end the last session
				// Its app_closed alarm may still be pending (delivery is inexact); left, it would
				// end the new session.
				alarmMgr().cancel(pendingIntent(ALARM_ACTION_APP_CLOSED));
				Log.v(TAG, "Existing session is too old. Starting new session");
			} else {
				Log.v(TAG, "Extending existing session.");
			}
		}
		
		// current activity always gets a last_resume_ms
		editor.putLong("session_last_resume_ms", curr_ms);
		
		if(newSession) {
			// Reset once-per-session activity tracking
			Analytics.clearOncePerSessionActivityTypes();
			
			// Counting starts at 1 for the first session, which matches isFirstEverSession.
			editor.putInt("session_counter", prefs.getInt("session_counter", 0) + 1);
			editor.putString("session_id", UUID.randomUUID().toString());
			editor.putLong("session_length_ms", 0); // new session, starting from 0 secs
			editor.remove("session_last_pause_ms");
			
			// Schedule the alarm that lets the server know the app is opened
			PendingIntent p = pendingIntent(ALARM_ACTION_APP_OPENED);

			// Start getLocation right away and have its callback store it in the current singleton 
			// till the app_opened service call is made.
			MainApplication.sharedApplication().onNewSessionStarted();
			// Fire app_opened after 4 seconds so a received location can be included; if none
			// has arrived by then the call is sent without location data.
			alarmMgr().set(AlarmManager.RTC_WAKEUP, curr_ms + 1000*4, p);
		}
		else {
			// FLAG_NO_CREATE returns null when no app_closed alarm is pending, so nothing is
			// cancelled in that case.
			PendingIntent p = pendingIntent(ALARM_ACTION_APP_CLOSED, PendingIntent.FLAG_NO_CREATE);
			if(p != null) {
				alarmMgr().cancel(p);
				Log.v(TAG, "Canceling app_closed alarm");
			}
			
			long prev_total_sess_len_ms = prefs.getLong("session_length_ms", 0); // total in ms so far
			long since_last_pause_ms = curr_ms - prefs.getLong("session_last_pause_ms", curr_ms); // bounded by the SEC_AFTER_MOST_RECENT_ACTIVITY_PAUSE_TO_END_SESSION
			// The gap between activities adds at most 60 s. For example, a 5 minute gap adds 60000
			// ms.
			long total_sess_len_ms = prev_total_sess_len_ms + Math.min(1000*60, since_last_pause_ms); // add the time elapsed also to session length
			
			editor.putLong("session_length_ms", total_sess_len_ms);
		}
		
		editor.commit();
	}

	public static void putNotifData(String notifData) {
		Utils.sharedPrefs().edit().putString("session_notif_data", notifData).commit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		
		Log.v(TAG, "SessionTracker onReceive: " + action);
		
		handleAlarmAction(action);	
	}
	
	private static void handleAlarmAction(String action) {
			
		// If anonymous user don't do anything
		if (User.sharedUser().getUserId() == null) {
			return;	
		}
				
		String apiPath = null;
		if (ALARM_ACTION_APP_OPENED.equals(action)) {	
			apiPath = "app_opened";	
		}
		else if (ALARM_ACTION_APP_CLOSED.equals(action)) {
			apiPath = "app_closed";
		}

		if (apiPath != null) {

			if(wakeLock == null) {
			    PowerManager pm = (PowerManager)MainApplication.sharedApplication().getSystemService(Context.POWER_SERVICE);
			    // Instantiate a wake lock with the SessionTracker TAG
				wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
				// With reference counting, each acquire here is balanced by the release in its own
				// callback, so overlapping requests keep the device awake until the last one
				// finishes.
				wakeLock.setReferenceCounted(true);
			    // Reference counted so each acquire is paired with its own release
			}
		    // Acquire the lock and don't let it go till the HttpClient.ResultCallback is finished
		    wakeLock.acquire();

			SharedPreferences prefs = Utils.sharedPrefs();
			
			String notifData = prefs.getString("session_notif_data", null);
			
			HttpClient httpClient = new HttpClient().get(apiPath)
				.addParam("user_id", User.sharedUser().getUserId())
				.addParam("session_id", prefs.getString("session_id", ""))
				.addParam("notif_data", notifData);
			
			if (ALARM_ACTION_APP_CLOSED.equals(action)) {
				// The length must be read before the keys are removed just below.
				httpClient.addParam("session_length_ms", prefs.getLong("session_length_ms", 0)); // might be 0, is ok
				
				// Clear the session state once it has been added to the request
				prefs.edit()
					.remove("session_id")
					.remove("session_last_resume_ms")
					.remove("session_last_pause_ms")
					.remove("session_length_ms")
					.remove("session_notif_data")
					.commit();
			}
			
			// If activity is app_opened && last location known 
			if (ALARM_ACTION_APP_OPENED.equals(action) && loc != null) {
				httpClient.addParam("lat", loc.getLatitude());
				httpClient.addParam("lng", loc.getLongitude());
				httpClient.addParam("acc", loc.getAccuracy());
				
				// After sending the location once, set to null until a new one is received
				loc = null;
			}
			
			httpClient.execute(new HttpClient.ResultCallback() {
		
				@Override
				public void onResult(HttpClient.Result result) {

					// This release relies on the callback always running, including when the
					// request fails. Otherwise the lock is never released.
					wakeLock.release();
				}
			});
		}
	}	
}
