/*
 * Keeps the signed-in user's id, session token, and push registration id and error in shared
 * preferences, reached through a lazily created singleton. Nothing is held in memory, so every
 * getter reads the preference again. Storing credentials or a registration id sends them to the
 * server once a user id exists. login clears every preference except the server base URI when the
 * user id changes, and then resets app components.
 */
package com.pelmemex.shopalerts.models;

import android.content.SharedPreferences;

import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.core.SessionTracker;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.networking.NetworkRequestService;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

public class User {
	private static final String TAG = "User";
	
	// Singleton Implementation

	static private User sharedInstance = null;

	static public User sharedUser() {
		if (sharedInstance == null) {
			sharedInstance = new User();
		}
		return sharedInstance;
	}

	/**
	 * Logged in only means a user id is stored; the session token is not checked.
	 */
	public boolean isLoggedIn() {
		return (getUserId() != null);
	}

	/**
	 * Remembers that the user paged through the what's new intro to its end.
	 */
	public void onWhatsNewComplete() {
		setPref("whats_new_complete", "true");
	}

	
	// Instance variables and methods
	
	private String getPref(String key) {
		return Utils.sharedPrefs().getString(key, null);
	}
	
	/**
	 * A null value removes the key, so getPref then returns null. commit writes to storage
	 * synchronously.
	 */
	private void setPref(String key, String value) {
		SharedPreferences.Editor editor = Utils.sharedPrefs().edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.commit();
	}

	public String getUserId() {
		return getPref("user_id");
	}
	
	public String getSessionToken() {
		return getPref("session_token");
	}
	
	public void setUserIdAndSessionToken(String newUserId, String newSessionToken) {
		Crashlytics.setUserIdentifier(newUserId);
		setPref("user_id", newUserId);
		setPref("session_token", newSessionToken);
		// Passing false means nothing is sent unless a registration id is already stored.
		maybeSendC2DMRegIdToServer(false);
	}
	
	public String getC2DMRegId() {
		return getPref("c2dm_reg_id");
	}
	
	public void setC2DMRegId(String newC2DMRegId, String newC2DMRegError) {
		setPref("c2dm_reg_id", newC2DMRegId);
		setPref("c2dm_reg_error", newC2DMRegError);
		// Passing true sends even when the id is null, so the server also receives a stored
		// registration error.
		maybeSendC2DMRegIdToServer(true);
	}
	
	private void maybeSendC2DMRegIdToServer(boolean sendEvenIfC2dmRegIdNull) {
		String userId = getUserId();
		String c2dmRegId = getC2DMRegId();
		String c2dmRegError = getPref("c2dm_reg_error");
		// A user id is always required. A missing registration id goes out as an empty string. For
		// example, after logout the user id is null, so no request is made.
		if (userId != null && (c2dmRegId != null || sendEvenIfC2dmRegIdNull)) {
			HashMap<String, String> params = Utils.stringMap(
				"user_id", userId,
				"c2dm_reg_id", (c2dmRegId != null) ? c2dmRegId : ""
			);
			if (c2dmRegError != null) {
				params.put("c2dm_reg_error", c2dmRegError);
			}
			String sessionToken = getSessionToken();
			if (sessionToken != null) {
				params.put("token", sessionToken);
			}
			String url = Utils.absoluteServerUrl(MainApplication.c2dmRegIdApiPath(), params);
			NetworkRequestService.sendRequest(url);
		}
	}
	
	public void login(String newUserId, String newSessionToken) {
		User oldUser = User.sharedUser();
		String oldUserId = oldUser.getUserId();
		// newUserId must not be null. Against a null old id, equals is false, so a first login
		// takes the change path.
		boolean userIdsEqual = newUserId.equals(oldUserId);
		if (userIdsEqual) {
			setUserIdAndSessionToken(newUserId, newSessionToken);
		} else {
			String serverName = Utils.sharedPrefs().getString("server_base_uri", null);
			// clear() also wipes the credentials. server_base_uri is read beforehand and written
			// back, so the configured server survives a user switch.
			SharedPreferences.Editor editor = Utils.sharedPrefs().edit().clear();
			editor.commit();
			if (serverName != null) {
				editor = Utils.sharedPrefs().edit().putString("server_base_uri", serverName);
				editor.commit();
			}

			// Cookies, caches and app components are reset only when a user was logged in before.
			if (oldUserId != null) {
				Utils.clearCookiesAndCaches();
			}
			setUserIdAndSessionToken(newUserId, newSessionToken);
			if (oldUserId != null) {
				MainApplication.sharedApplication().resetAppComponents();
			}
			MainApplication.sharedApplication().onUserIdChanged();
			SessionTracker.onActivityResume();
		}
	}
	
	public void logout() {
		Utils.clearCookiesAndCaches();
		User.sharedUser().setUserIdAndSessionToken(null, null);
		MainApplication.sharedApplication().resetAppComponents();
	}
}
