// Stand-in for Play services' GeofencingEvent: reads back the transition and the fences that the
// LocationClient stand-in put into the intent it sends when a fence is crossed.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Play services class, this has no hasError or getErrorCode.
 */
public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
    static final String EXTRA_REQUEST_IDS = "com.google.android.location.intent.extra.geofence_ids";
    static final String EXTRA_TRIGGERING_LOCATION = "com.google.android.location.intent.extra.triggering_location";

    private final Intent intent;

    private GeofencingEvent(Intent intent) {
        this.intent = intent;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    /**
     * -1 when the intent was not sent for a geofence transition.
     */
    public int getGeofenceTransition() {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    /**
     * Null when the intent was not sent for a geofence transition; the fences carry only their ids.
     */
    public List<Geofence> getTriggeringGeofences() {
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<Geofence>();
        for (String id : ids) {
            geofences.add(new Geofence.Builder().setRequestId(id).build());
        }
        return geofences;
    }

    /**
     * The location that caused the transition; null when the intent was not sent for one.
     */
    public Location getTriggeringLocation() {
        return intent.getParcelableExtra(EXTRA_TRIGGERING_LOCATION);
    }
}
