// Stand-in for the Kochava tracker's install-referrer receiver (a marketing service): a plain
// stand-in that ignores the broadcast.
package com.kochava.android.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferralCapture extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
