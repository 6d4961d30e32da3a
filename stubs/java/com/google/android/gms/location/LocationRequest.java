// Stand-in for Play services' LocationRequest: how often and how far apart LocationClient should
// deliver locations. The LocationClient stand-in hands interval and displacement to
// LocationManager.requestLocationUpdates.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;

    // 0: as often as the provider reports.
    long interval;
    float smallestDisplacement;

    public static LocationRequest create() {
        // The interval starts at 0 in this stub, while Play services' create() defaults to one
        // hour.
        return new LocationRequest();
    }

    /**
     * Both priorities the app asks for are served by the device's network provider, so the
     * value changes nothing here.
     */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /**
     * LocationManager has no lower bound for updates that other requests bring, so the value
     * changes nothing here.
     */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }
}
