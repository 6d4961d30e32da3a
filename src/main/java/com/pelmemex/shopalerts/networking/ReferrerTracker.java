/*
 * Handles the install referrer broadcast. It records a pre-user activity for this install through
 * NetworkRequestService and, when the intent carries a referrer, sends that value to the server
 * through HttpClient. It then passes the same intent on to two third-party receivers. Each
 * receiver is created and called in its own try block, so an exception in one is logged and does
 * not stop the other.
 */
package com.pelmemex.shopalerts.networking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmemex.shopalerts.helpers.Utils;
import com.google.android.apps.analytics.AnalyticsReceiver;
import com.kochava.android.tracker.ReferralCapture;

import java.util.HashMap;

/**
 * Records the Android install referrer and forwards it to the analytics receivers
 *
 */
public class ReferrerTracker extends BroadcastReceiver {
    private static final String TAG = "ReferrerTracker";

    public ReferrerTracker() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        // Record the pre-user activity for the received referrer
        HashMap<String, String> dataParams = Utils.stringMap(
            "pre_user_activity_type", "9",
            "device_id", Utils.getInstallGuid()
        );
        NetworkRequestService.sendRequest(Utils.absoluteServerUrl("shopalerts/app/record_pre_user_activity", dataParams));

        // Record referrer
        String referrer = intent.getStringExtra("referrer");
        // Without a referrer extra, only the pre-user activity is recorded.
        if (referrer != null) {
            new HttpClient().get("record_android_referrer")
                .addParam("device_id", Utils.getInstallGuid())
                .addParam("referrer", referrer).execute();
        }

        // Forward the broadcast to the third-party referrer receivers.
        try {
            // newInstance needs a public no-argument constructor; any failure, whether reflective
            // or inside onReceive, is logged with Log.wtf.
            AnalyticsReceiver gaReceiver = AnalyticsReceiver.class.newInstance();
            gaReceiver.onReceive(context, intent);
        } catch (Exception ex) {
            Log.wtf(TAG, ex);
        }

        try {
            ReferralCapture kochavaReceiver = ReferralCapture.class.newInstance();
            kochavaReceiver.onReceive(context, intent);
        } catch (Exception ex) {
            Log.wtf(TAG, ex);
        }
    }
}
