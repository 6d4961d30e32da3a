// Stand-in for the Facebook Android SDK 3.x Settings class (install attribution, a marketing
// service): a plain stand-in; nothing is sent.
package com.facebook;

import android.content.Context;

public final class Settings {

    private Settings() {
    }

    public static void publishInstallAsync(Context context, String applicationId) {
    }
}
