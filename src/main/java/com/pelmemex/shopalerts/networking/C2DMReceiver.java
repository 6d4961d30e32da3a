/*
 * Receives C2DM broadcasts and acts on two kinds of intent. Registration results are stored on the
 * shared User. Push messages are handled on a background thread. In debug builds a push message
 * can switch the server base URI. Otherwise it may start location services and report the wakeup
 * to the server, then build and post a notification when the message targets the current user or
 * names no user.
 */
package com.pelmemex.shopalerts.networking;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.pelmemex.shopalerts.R;
import com.pelmemex.shopalerts.activities.DebugSettingsActivity;
import com.pelmemex.shopalerts.activities.HomeActivity;
import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.helpers.ShopularPicasso;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.location.GeoService;
import com.pelmemex.shopalerts.models.User;

import java.io.IOException;

/** Handles C2DM messages and registration callbacks */
public class C2DMReceiver extends BroadcastReceiver {
    private static final String TAG = "C2DMReceiver";
    /**
     * Sent as the activity_type of the record_activity request whenever a message carrying the "w"
     * extra arrives and a user id is known.
     */
    private static final String C2DM_WAKEUP_ACTIVITY_TYPE = "12";
    
    @Override
    public void onReceive(Context context, final Intent intent) {
        // Intents with any other action fall through both branches and are ignored.
        if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
            handleRegistration(context, intent);
        } else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
            // Do the handling of the message on a separate thread, and call goAsync() to tell the
            // system not to garbage collect this BroadastReceiver as soon as onReceive
            // returns.
            final PendingResult pendingResult = goAsync();
            // handleMessage blocks while Picasso loads the large icon bitmap, so it must not run
            // on the receiver's main thread.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        handleMessage(intent);
                    } finally {
                        // finish() must run once handling ends, even when it throws, so the
                        // system can let go of the broadcast.
                        pendingResult.setResultCode(0);
                        pendingResult.finish();
                    }
                }
            };
            thread.start();
        }
    }
    
    /**
     * Checks run in order of precedence: a registration id wins over an error, which wins over
     * "unregistered". setC2DMRegId therefore receives (id, null), (null, error) or (null, null).
     */
    private void handleRegistration(final Context context, final Intent intent) {
        String regId = intent.getStringExtra("registration_id");
        Log.v(TAG, "Handling C2DM registration intent: " + regId);
        String error = intent.getStringExtra("error");
        if (regId != null) {
            User.sharedUser().setC2DMRegId(regId, null);
        } else if (error != null) {
            Log.e(TAG, "C2DM registration error: " + intent.getStringExtra("error"));
            User.sharedUser().setC2DMRegId(null, error);
        } else if (intent.getStringExtra("unregistered") != null) {
            User.sharedUser().setC2DMRegId(null, null);
        } else {
            Log.wtf(TAG, "C2DM registration intent callback...unknown state");
        }
    }
    
    /**
     * Takes its Context from MainApplication rather than from a receiver, so it depends only on
     * the intent passed in.
     */
    public static void handleMessage(final Intent intent) {
        Context context = MainApplication.sharedApplication();
        // If development build and server_base_uri sent, switch to that base URI
        if (Utils.isDebugBuild()) {
            String serverBaseUri = intent.getStringExtra("server_base_uri");
            if (serverBaseUri != null) {
                DebugSettingsActivity.setServerBaseUriAndResetAppComponents(serverBaseUri);
                // In debug builds, a message carrying server_base_uri is treated as a control
                // message. After switching, it returns before any wakeup or notification.
                return;
            }
        }
        
        // Regardless of user ID, fire up location services if "wakeup" set (geo setup from server side)
        String doLocationWakeup = intent.getStringExtra("w");
        // The wakeup runs whichever user the message targets. The analytics request goes out only
        // when a user id is known.
        if (doLocationWakeup != null) {
            GeoService.startService("C2DMReceiver.handleMessage", true);
            // Also notify server that we woke up, for analytics
            if (User.sharedUser().getUserId() != null) {
                String url = Utils.absoluteServerUrl("shopalerts/app/record_activity", Utils.stringMap("user_id", User.sharedUser().getUserId(), "activity_type", C2DM_WAKEUP_ACTIVITY_TYPE));
                NetworkRequestService.sendRequest(url);
            }
        }
        
        String intendedUserID = intent.getStringExtra("u");
        // A missing "u" extra means the message is for whoever is signed in. A message naming a
        // different user is dropped without a notification.
        if (intendedUserID == null || intendedUserID.equals(User.sharedUser().getUserId())) {
            String message = intent.getStringExtra("m");
            String title = intent.getStringExtra("t");
            if (message == null && title == null) {
                // A notif must have at least a title or a message
                return;
            }
            // Defaults to 0 when "i" is absent or not an integer. For example, "abc" is logged and
            // leaves 0, so all such messages replace the same notification.
            int androidNotifId = 0;
            String androidNotifIdStr = intent.getStringExtra("i");
            if (androidNotifIdStr != null) {
                try {
                    androidNotifId = Integer.parseInt(androidNotifIdStr);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Invalid androidNotifId", e);
                }
            }
            // Same fallback as the id: a missing or bad "n" gives setNumber(0).
            int badgeNumber = 0;
            String badgeNumberStr = intent.getStringExtra("n");
            if (badgeNumberStr != null) {
                try {
                    badgeNumber = Integer.parseInt(badgeNumberStr);
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Invalid badgeNumber", e);
                }
            }
            
            final String dataField = intent.getStringExtra("d");
            String sound = intent.getStringExtra("s");
            String largeIconUrl = intent.getStringExtra("c");
            String ticker = intent.getStringExtra("k");
            String actionLabel = intent.getStringExtra("a");
                        
            // Create an android notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Bitmap largeIcon = loadLargeIconBitmap(context, largeIconUrl);
            
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // The ticker starts as the message text and is replaced only when the "k" extra is
            // present.
            builder.setSmallIcon(R.drawable.ic_notif_small).setLargeIcon(largeIcon).setTicker(message).setWhen(System.currentTimeMillis());
            if (ticker != null) {
                builder.setTicker(ticker);
            }
            // Generate an android pending intent
            // TODO: select activity to launch based on dataField
            Intent notificationIntent = HomeActivity.mainActivityIntent();
            notificationIntent.putExtra("notif_data", dataField);
            // androidNotifId doubles as the request code. With FLAG_CANCEL_CURRENT, a newer
            // notification with the same id cancels the older PendingIntent, so a tap carries the
            // latest notif_data.
            PendingIntent contentIntent = PendingIntent.getActivity(context, androidNotifId, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setAutoCancel(true);
            builder.setContentTitle(title);
            builder.setContentText(message);
            builder.setContentIntent(contentIntent);
            builder.setNumber(badgeNumber);
            if (actionLabel != null) {
                // The action button reuses the content intent, so it opens the same screen as
                // tapping the notification.
                builder.addAction(R.drawable.ic_notif_small, actionLabel, contentIntent);
            }
            // Starts with every default except sound, so a message without "s" is silent. A sound
            // name that resolves to a URI plays that sound. A name that does not resolve falls
            // back to the default sound.
            int notificationDefaults = Notification.DEFAULT_ALL & ~Notification.DEFAULT_SOUND;
            if (sound != null) {
                Uri soundUri = Utils.getSoundResourceUri(sound);
                if (soundUri != null) {
                    builder.setSound(soundUri);
                } else {
                    notificationDefaults |= Notification.DEFAULT_SOUND;
                }
            }
            builder.setDefaults(notificationDefaults);
            // Drops right to the top below active call or flashing voice mail indicator
            builder.setPriority(Notification.PRIORITY_HIGH);
            Notification notification;
            // Big-text style is used below Gingerbread and from Jelly Bean MR1 on. In between, the
            // plain notification gets a hand-built content view that shows the launcher icon
            // instead of the large icon.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                notification = new NotificationCompat.BigTextStyle(builder).setBigContentTitle(title)
                    .bigText(message).build();
            } else {
                notification = builder.build();
                // We have to manually build up the contentView, ugh.  Still problems with
                // large icons and proper positioning though, so go straight to upgrading
                RemoteViews contentView = new RemoteViews("com.pelmemex.shopalerts", R.layout.notif_content);
                contentView.setImageViewResource(R.id.notification_image, R.drawable.ic_launcher);
                contentView.setTextViewText(R.id.notification_text, message);
                contentView.setTextViewText(R.id.notification_title, title);
                notification.contentView = contentView;
            }
            Log.i(TAG, "Creating notification: " + message);
            // Posting with an id already showing replaces that notification instead of adding
            // another.
            notificationManager.notify(androidNotifId, notification);
        }
    }
    
    /**
     * Returns null when no URL is given or the load throws IOException, and setLargeIcon then
     * receives null. Picasso's get() loads synchronously, which is why this runs on the worker
     * thread.
     */
    private static Bitmap loadLargeIconBitmap(Context context, String largeIconUrl) {
        Bitmap largeIcon = null;
        if (largeIconUrl != null) {
            try {
                largeIcon = ShopularPicasso.with(context).load(largeIconUrl).get();
            } catch (IOException e) {
                Log.e(TAG, String.format("Large notif icon failed to load: %s", e));
            }
        }
        return largeIcon;
    }
}
