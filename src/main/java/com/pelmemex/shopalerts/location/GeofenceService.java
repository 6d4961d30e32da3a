/*
 * Started service that sets up geofences while holding a partial wake lock. The first start
 * command while not running takes the lock. It then either lets GeofenceManager start geofences,
 * or, when stored geofences apply, schedules a 12-hour retry alarm and registers the stored set.
 * Either path's callback releases the lock and stops the service. The running flag makes start
 * commands that arrive during that work do nothing except return START_STICKY.
 */
package com.pelmemex.shopalerts.location;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.pelmemex.shopalerts.helpers.GeofenceHelper;
import com.pelmemex.shopalerts.helpers.FcmTokenCallback;

public class GeofenceService extends Service {
    private boolean running;
    private PowerManager.WakeLock wakeLock;
    private GeofenceManager geofenceManager;

    public static void start(Context context) {
        // Start Geofence Service
        Intent startServiceIntent = new Intent(context, GeofenceService.class);
        context.startService(startServiceIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GeofenceService");
        // Without reference counting, one release() undoes any number of acquires.
        wakeLock.setReferenceCounted(false);
        geofenceManager = new GeofenceManager(this);
        running = false;
    }

    @SuppressLint("MissingPermission")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("GeofenceService", "on Start Command");
        if (!running) {
            acquireWakeLock();
            running = true;

            if (!GeofenceHelper.useStoredGeofences(GeofenceService.this)) {
                geofenceManager.start(new GeofenceManager.GeofenceManagerListener() {

                    @Override
                    public void onSuccess() {
                        stopAndReleaseWakeLock();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        stopAndReleaseWakeLock();
                    }
                });
            } else {
                // The alarm starts this service again, and onStartCommand runs once more; it is
                // set before registration begins.
                scheduleRetryAlarm(GeofenceService.this);
                GeofenceHelper.registerStoredGeofences(GeofenceService.this, geofenceManager, new FcmTokenCallback() {
                    @Override
                    public void onComplete() {
                        stopAndReleaseWakeLock();
                    }
                });
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed; the intent, which
        // may then be null, is never read.
        return START_STICKY;
    }

    public void stopAndReleaseWakeLock() {
        Log.i("GeofenceService", "Stop and release wake lock");
        running = false;
        wakeLock.release();
        stopSelf();
    }

    private void acquireWakeLock() {
        // 2 * 60 * 1000 = 120,000 ms, so the lock lapses by itself after two minutes if no
        // callback arrives.
        wakeLock.acquire(2 * 60 * 1000);
    }

    private void scheduleRetryAlarm(Context context) {
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so
        // each new alarm replaces the one set before.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, GeofenceService.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // 12 * 60 * 60 * 1000 = 43,200,000 ms, which still fits in an int before it is added to
        // the long time.
        long retryTimeMillis = System.currentTimeMillis() + 12 * 60 * 60 * 1000; // 12 hours from now

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, retryTimeMillis, pendingIntent);
    }
}
