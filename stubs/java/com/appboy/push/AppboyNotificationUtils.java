// Stand-in for the Appboy SDK's push helpers (a marketing service): a plain stand-in. No Appboy
// SDK runs in this build, so no push it sees is one of Appboy's uninstall-tracking pushes.
package com.appboy.push;

import android.os.Bundle;

public final class AppboyNotificationUtils {

    private AppboyNotificationUtils() {
    }

    public static boolean isUninstallTrackingPush(Bundle notificationExtras) {
        return false;
    }
}
