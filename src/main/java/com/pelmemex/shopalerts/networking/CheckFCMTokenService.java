/*
 * Runs one FCM token check at a time under a partial wake lock, and each started check re-arms a
 * wake-up alarm a day ahead. onStartCommand sets the running flag, takes the lock, schedules the
 * alarm and then calls FcmHelper.checkToken. The completion callback calls finishCheck, which
 * clears the flag, releases the lock and stops the service.
 */
package com.pelmemex.shopalerts.networking;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.helpers.FcmHelper;
import com.pelmemex.shopalerts.helpers.FcmTokenCallback;

/**
 * A service that checks for FCM tokens periodically
 */
public class CheckFCMTokenService extends Service {
  private static final String TAG = "CheckFCMTokenService";

  private PowerManager.WakeLock wakeLock;
  private boolean isTokenCheckRunning;

  @Override
  public void onCreate() {
    super.onCreate();
    PowerManager powerManager =
        (PowerManager) getSystemService(Context.POWER_SERVICE);
    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
    // Not reference counted, so the single release in finishCheck frees the lock however many
    // times acquire ran.
    wakeLock.setReferenceCounted(false);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Log.i(TAG, "onStart Command");
    // Start requests arriving during a running check do nothing, so the lock, alarm and check are
    // not taken twice.
    if (!isTokenCheckRunning) {
      isTokenCheckRunning = true;
      acquireWakeLock();
      scheduleNextCheck(this);
      FcmHelper.checkToken(this, new FcmTokenCallback() {
        @Override
        public void onComplete() {
          finishCheck();
        }
      });
    }
    return START_STICKY;
  }

  public static void start() {
    Context context = MainApplication.getAppContext();
    Intent serviceIntent = new Intent(context, CheckFCMTokenService.class);
    context.startService(serviceIntent);
  }

  private void acquireWakeLock() {
    // The 120000 ms timeout drops the lock after two minutes even if the check's callback never
    // arrives.
    wakeLock.acquire(120000L);
  }

  private void finishCheck() {
    Log.i(TAG, "Stop and release wake lock");
    isTokenCheckRunning = false;
    wakeLock.release();
    stopSelf();
  }

  private void scheduleNextCheck(Context context) {
    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each set replaces the
    // earlier alarm rather than adding another.
    PendingIntent pi = PendingIntent.getService(context, 0,
        new Intent(context, CheckFCMTokenService.class),
        PendingIntent.FLAG_UPDATE_CURRENT);
    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, pi);
  }

}
