/*
 * Runs a started, unbound service that refreshes cached web pages in the background.
 * scheduleUrlsToFetch acquires a shared partial wake lock and starts the service with a list of
 * URLs. onStartCommand releases that lock, starts one cache-update-only load per URL and counts
 * each as in flight. Every completion callback decrements the count, and the service stops itself
 * when the count reaches zero.
 */
package com.pelmemex.shopalerts.networking;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.helpers.Utils;

import java.util.ArrayList;

public class CacheUpdaterService extends Service implements CachedWebViewFragmentManager.Callback {
    private static final String TAG = "CacheUpdaterService";
    
    /**
     * Number of started cache loads whose network fetch has not yet reported completion.
     */
    private int _numInFlight;
    
    // Only modify this method and _numInFlight inside of a synchronized block
    public synchronized int modifyAndGetNumInFlight(int n) {
        _numInFlight += n;
        return _numInFlight;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only start, do not bind
        return null;
    }
    
    private static PowerManager.WakeLock _wakeLock;
    
    public synchronized static void scheduleUrlsToFetch(ArrayList<String> urls) {
        Context context = MainApplication.sharedApplication();
        // The lock is created once and reused. Each schedule call acquires it, and the matching
        // onStartCommand releases it.
        if (_wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            _wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CacheUpdaterService");
        }
        _wakeLock.acquire();
        
        Intent cacheUpdateIntent = new Intent(context, CacheUpdaterService.class);
        cacheUpdateIntent.putStringArrayListExtra("urls", urls);
        context.startService(cacheUpdateIntent);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Always release the current wakeLock if there is one (onStartCommand only occurs once per req)
        if (_wakeLock != null) {
            _wakeLock.release();
        }
        
        if (intent != null) {
            ArrayList<String> urls = intent.getStringArrayListExtra("urls");
            for (String url : urls) {
                url = Utils.resolveUrl(url);
                CachedWebViewFragmentManager cachedWebViewManager = new CachedWebViewFragmentManager(null, url);
                cachedWebViewManager.callback = this;
                cachedWebViewManager.setMode(CachedWebViewFragmentManager.MODE_CACHE_UPDATE_ONLY);
                cachedWebViewManager.initialLoad();
                // Counted once per URL. For three URLs the count reaches 3, and completions take
                // it to 2, 1, then 0.
                modifyAndGetNumInFlight(1);
            }
        }
        return Service.START_NOT_STICKY;
    }

    @Override
    public void cachedWebViewFragmentManagerNetworkFetchComplete() {
        if (modifyAndGetNumInFlight(-1) == 0) {
            // Only the completion that brings the count to zero stops the service.
            stopSelf();
        }
    }
}
