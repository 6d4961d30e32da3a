// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the served versions need
// androidx.core, which clashes with the support library here). The service is started with the
// com.google.firebase.MESSAGING_EVENT intent; each start hands the intent's extras as a
// RemoteMessage to onMessageReceived on a background thread. No token source exists here, so
// onNewToken is only the hook that subclasses override.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (intent != null) {
                    onMessageReceived(new RemoteMessage(intent.getExtras()));
                }
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
