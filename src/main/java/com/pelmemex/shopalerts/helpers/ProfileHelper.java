package com.pelmemex.shopalerts.helpers;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.pelmemex.shopalerts.core.MainApplication;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * What the device tells about its owner: the first account named by an email address.
 */
public class ProfileHelper {

    public static JSONObject loadProfile() {
        HashMap<String, String> profile = new HashMap<>();
        for (Account account : AccountManager.get(MainApplication.sharedApplication()).getAccounts()) {
            // Only the first account whose name is an email counts. With none, the profile is an
            // empty object.
            if (Utils.isValidEmail(account.name)) {
                profile.put("email", account.name);
                break;
            }
        }
        return new JSONObject(profile);
    }

    /**
     * Null when the profile has no email.
     */
    public static String getEmail(JSONObject profile) {
        return profile.optString("email", null);
    }
}
