// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data of one push message, made by
// the FirebaseMessagingService stand-in from the string extras of the intent that started it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<String, String>();

    RemoteMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = extras.getString(key);
                if (value != null) {
                    data.put(key, value);
                }
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
