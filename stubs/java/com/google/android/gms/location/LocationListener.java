// Stand-in for Play services' location LocationListener: what LocationClient.requestLocationUpdates
// delivers each new location to.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
