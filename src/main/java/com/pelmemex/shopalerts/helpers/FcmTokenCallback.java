package com.pelmemex.shopalerts.helpers;

/**
 * Called once when a token check or a geofence task is done, whatever its outcome.
 */
public interface FcmTokenCallback {
    /**
     * No outcome is passed; the caller only learns that the work has ended.
     */
    void onComplete();
}
