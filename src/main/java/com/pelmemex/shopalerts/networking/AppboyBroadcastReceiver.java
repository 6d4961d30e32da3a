/*
 * Reacts to two broadcast actions derived from the app's package name. On push-received it only
 * logs uninstall-tracking pushes. On notification-opened it starts the home screen. For that case
 * buildExtras merges the intent's nested "extra" bundle with a few top-level extras, and
 * createHomeIntent attaches the result.
 */
package com.pelmemex.shopalerts.networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.pelmemex.shopalerts.activities.HomeActivity;
import com.appboy.push.AppboyNotificationUtils;

/**
 * Handles Appboy push broadcasts and opens the home screen when an Appboy notification is opened.
 */
public class AppboyBroadcastReceiver extends BroadcastReceiver {
  private static final String LOG_TAG =
      String.format("%s.%s","Appboy v3.2.0 .", AppboyBroadcastReceiver.class.getName());

  @Override
  public void onReceive(Context context, Intent intent) {
    String packageName = context.getPackageName();
    // Both action strings include this package name, so only broadcasts naming this app match.
    String pushReceivedAction = packageName + ".intent.APPBOY_PUSH_RECEIVED";
    String notificationOpenedAction = packageName + ".intent.APPBOY_NOTIFICATION_OPENED";
    String action = intent.getAction();
    if (pushReceivedAction.equals(action)) {
      Bundle extras = intent.getExtras();
      if (AppboyNotificationUtils.isUninstallTrackingPush(extras)) {
        Log.d(LOG_TAG, "Got uninstall tracking push");
      }
    } else if (notificationOpenedAction.equals(action) && !"Appboy Test Send".equals(intent.getStringExtra("t"))) {
      context.startActivity(createHomeIntent(buildExtras(intent)));
    }
  }

  /**
   * Returns the intent that opens the home screen, with the given extras added.
   */
  protected Intent createHomeIntent(Bundle bundle) {
    Intent homeIntent = HomeActivity.newIntent();
    if (bundle != null) {
      homeIntent.putExtras(bundle);
    }
    return homeIntent;
  }

  private Bundle buildExtras(Intent intent) {
    // A missing nested bundle falls back to an empty one, so the puts below never run on null.
    Bundle extras = intent.getBundleExtra("extra");
    if (extras == null) {
      extras = new Bundle();
    }
    // "d" is copied to "notif_data" only when non-empty; "cid" is stored even when absent, as
    // null, and "source" is always set.
    String deepLink = extras.getString("d");
    if (!TextUtils.isEmpty(deepLink)) {
      extras.putString("notif_data", deepLink);
    }
    String campaignId = intent.getStringExtra("cid");
    extras.putString("cid", campaignId);
    extras.putString("source", "Appboy");
    return extras;
  }

}
