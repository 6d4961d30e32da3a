/*
 * A plain value holder for one circular region that converts to a Play services geofence; equality
 * and hashing use all four fields.
 */
package com.pelmemex.shopalerts.location;

public class Geofence {
    public String regionId;
    public double latitude;
    public double longitude;
    public float radius;

    public Geofence(String regionId, double latitude, double longitude, float radius) {
        this.regionId = regionId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public com.google.android.gms.location.Geofence toGmsGeofence() {
        int transitionTypes = com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_ENTER
                | com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT;
        // Ids starting with error or envelope report only exits, so leaving such a ring triggers a
        // report and entering it does not. Other ids report both transitions.
        if (this.regionId.startsWith("error") || this.regionId.startsWith("envelope")) {
            transitionTypes = com.google.android.gms.location.Geofence.GEOFENCE_TRANSITION_EXIT;
        }

        // The fence never expires, and a responsiveness of 1000 ms asks for notice within about a
        // second.
        return new com.google.android.gms.location.Geofence.Builder()
            .setRequestId(this.regionId)
            .setCircularRegion(this.latitude, this.longitude, this.radius)
            .setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE)
            .setNotificationResponsiveness(1000)
            .setTransitionTypes(transitionTypes)
            .build();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Geofence) {
            Geofence otherGeofence = (Geofence) other;
            return this.regionId.equals(otherGeofence.regionId) &&
                    this.latitude == otherGeofence.latitude &&
                    this.longitude == otherGeofence.longitude &&
                    this.radius == otherGeofence.radius;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Sums the id hash with the coordinates and radius, then truncates. For a hash of 10, lat
        // 40.5, lng -73.9 and radius 100, the sum 76.6 gives 76. Equal objects give equal sums.
        return (int)(this.regionId.hashCode() + this.latitude + this.longitude + this.radius);
    }

    public String toString() {
        return getClass().getName() + "[regionId=" + regionId + ", lat=" + latitude + ", lng=" + longitude + ", radius=" + radius + "]";
    }
}
