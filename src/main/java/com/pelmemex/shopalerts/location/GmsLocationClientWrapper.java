/*
 * Shares one Play Services LocationClient among callers that need it connected. A
 * ConnectedListener runs at once if the client is connected; otherwise it is queued and a connect
 * starts unless one is already in progress. When the connection succeeds or fails, each queued
 * listener is taken off in arrival order and told the outcome once.
 */
package com.pelmemex.shopalerts.location;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.util.LinkedList;

public class GmsLocationClientWrapper implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {

    public interface ConnectedListener {
        public void onConnected(LocationClient client);
        public void onFailed();
    }

    private LocationClient client;
    private LinkedList<ConnectedListener> queue;

    public GmsLocationClientWrapper(Context context) {
        this.client = new LocationClient(context, this, this);
        queue = new LinkedList<ConnectedListener>();
    }

    public void onConnected(ConnectedListener listener) {
        if (client.isConnected()) {
            listener.onConnected(client);
        } else {
            queue.offer(listener);
            // Skipping connect while one is in progress lets several early callers share a single
            // attempt.
            if (!client.isConnecting()) {
                client.connect();
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        while (queue.peek() != null) {
            ConnectedListener listener = queue.poll();
            listener.onFailed();
        }
    }

    @Override
    public void onConnected(Bundle dataBundle) {
        while (queue.peek() != null) {
            ConnectedListener listener = queue.poll();
            listener.onConnected(client);
        }
    }

    /**
     * Nothing is done here; a later onConnected call sees isConnected false and connects again.
     */
    @Override
    public void onDisconnected() {

    }
}
