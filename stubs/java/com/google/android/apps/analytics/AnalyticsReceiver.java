// Stand-in for the old Google Analytics install-referrer receiver (an analytics service): a plain
// stand-in that ignores the broadcast.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
