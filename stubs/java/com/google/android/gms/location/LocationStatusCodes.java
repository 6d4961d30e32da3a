// Stand-in for Play services' LocationStatusCodes: the status passed to the geofence result
// listeners of LocationClient.
package com.google.android.gms.location;

public final class LocationStatusCodes {

    public static final int SUCCESS = 0;

    private LocationStatusCodes() {
    }
}
