/*
 * Schedules and clears one wake-up broadcast alarm through AlarmManager, using request code 0.
 * ensureAlarmStarted schedules only when no matching PendingIntent exists, unless force clears it
 * first. clearAlarm cancels both the alarm and the PendingIntent, so a later check finds none.
 */
package com.pelmemex.shopalerts.helpers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.location.GeoAlarmReceiver;

public class Alarm {
    private static final String TAG = "Alarm";

    /**
     * synchronized keeps two callers from both seeing no alarm and both scheduling.
     */
    public static synchronized void ensureAlarmStarted(Intent intent, long fromNow, boolean force) {
        Context context = MainApplication.sharedApplication();

        if (force) {
            clearAlarm();
        } else {
            // if already set, return
            PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE);
            if (alarm != null) {
                return;
            }
        }

        scheduleAlarm(intent, fromNow);
    }

    public static void scheduleAlarm(Intent intent, long fromNow) {
        Log.i(TAG, "Scheduling alarm for " + fromNow + "ms");

        // FLAG_CANCEL_CURRENT replaces any matching PendingIntent. RTC_WAKEUP uses wall-clock time
        // and wakes the device, so a fromNow of 60000 fires one minute from now.
        PendingIntent alarm = PendingIntent.getBroadcast(MainApplication.sharedApplication(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fromNow, alarm);
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) MainApplication.sharedApplication().getSystemService(Context.ALARM_SERVICE);
    }

    public static void clearAlarm() {
        Context context = MainApplication.sharedApplication();

        // Matches only alarms whose intent targets GeoAlarmReceiver with no other differences.
        Intent alarmIntent = new Intent(context, GeoAlarmReceiver.class);
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);

        alarmManager().cancel(alarm);
        // Without the PendingIntent, ensureAlarmStarted no longer takes the alarm as set.
        alarm.cancel();
    }
}
