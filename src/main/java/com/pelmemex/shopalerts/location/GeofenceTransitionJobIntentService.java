/*
 * Handles the geofence intents that the receiver queues instead of handling inline. onHandleWork
 * runs on a worker thread: it posts the handling to the main thread and blocks on a semaphore
 * until GeofenceHelper's callback releases it, so the work stays active until the handling
 * finishes. Every intent is queued under the same job id, 2000.
 */
package com.pelmemex.shopalerts.location;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.pelmemex.shopalerts.helpers.GeofenceHelper;
import com.pelmemex.shopalerts.helpers.FcmTokenCallback;
import com.google.android.gms.location.GeofencingEvent;

import java.util.concurrent.Semaphore;

public class GeofenceTransitionJobIntentService extends JobIntentService {
    /**
     * Created during construction, which happens on the main thread, so the runnable posted below
     * runs there.
     */
    private final Handler handler = new Handler();

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, GeofenceTransitionJobIntentService.class, 2000, intent);
    }

    @Override
    protected void onHandleWork(final Intent intent) {
        final GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        // With zero permits, acquire waits until onComplete calls release.
        final Semaphore semaphore = new Semaphore(0);
        // Run the transition handling on the main thread and block this worker until it completes
        handler.post(new Runnable() {
            @Override
            public void run() {
                GeofenceHelper.handleGeofenceTransition(GeofenceTransitionJobIntentService.this, intent, geofencingEvent, new FcmTokenCallback() {
                    @Override
                    public void onComplete() {
                        semaphore.release();
                    }
                }, false);
            }
        });
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
            // If interrupted, the method returns without waiting further, and the work counts as
            // finished.
            Log.e("GeofenceTransitionJIS", "onHandleWork interrupted " + e);
        }
    }
}
