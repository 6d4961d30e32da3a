/*
 * Runs single HTTP requests described by intent extras inside a started service, so they can
 * finish after the caller is gone. Each outcome is reported as a local broadcast carrying the
 * caller's id and a success flag. A shared, reference-counted partial wake lock keeps the CPU
 * awake: sendRequest acquires it before starting the service and onStartCommand releases that
 * hold. processCommand takes its own hold, which the request callback releases. A counter of
 * pending requests lets the service stop itself when the last one finishes.
 */
package com.pelmemex.shopalerts.networking;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.helpers.Utils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

@SuppressLint({ "Wakelock", "Registered" })
public class NetworkRequestService extends Service {
    private static final String TAG = "NetworkRequestService";
	
	private static final String EXTRA_METHOD = "method";
	private static final String EXTRA_URL = "url";
	private static final String EXTRA_BODY_URI = "body_uri";
	private static final String EXTRA_CONTENT_TYPE = "content_type";
	public static final String EXTRA_ID = "id";
	private static final String EXTRA_DELETE_AFTER_UPLOAD = "delete_after_upload";
	public static final String EXTRA_RESULT = "result";
	
	private static PowerManager.WakeLock _wakeLock;
	// Requests enqueued but not yet finished; changed only through the synchronized methods below,
	// which lock on the class.
	private static int _numTasks = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private synchronized static void incrementNumTasks() {
		_numTasks++;
	}
	
	private synchronized static int decrementNumTasks() {
		_numTasks--;
		return _numTasks;
	}
	
	// With reference counting, each acquire needs its own release; the lock stays held until every
	// hold is released.
	private synchronized static PowerManager.WakeLock sharedWakelock() {
		if (_wakeLock == null) {
			PowerManager pm = (PowerManager) MainApplication.sharedApplication().getSystemService(Context.POWER_SERVICE);
			_wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
	        _wakeLock.setReferenceCounted(true);
		}
		return _wakeLock;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
            try {
                processCommand(intent);
            } finally {
                // Releases the hold taken by sendRequest. Once processCommand has reached its
                // acquire, the lock stays held until the request finishes.
                Utils.safelyReleaseWakeLock(sharedWakelock());
            }
        }
		// START_STICKY can restart the service with a null intent, which the check above skips
		// without touching the wake lock.
		return START_STICKY;
	}

	private void processCommand(Intent intent) {
		final String id = intent.getStringExtra(EXTRA_ID);
		String method = intent.getStringExtra(EXTRA_METHOD);
		String url = intent.getStringExtra(EXTRA_URL);
		final Uri uri = intent.getParcelableExtra(EXTRA_BODY_URI);
		String contentTypeString = intent.getStringExtra(EXTRA_CONTENT_TYPE);
		MediaType contentType = null;
		if (contentTypeString != null) {
			contentType = MediaType.parse(contentTypeString);
		}
		final boolean deleteAfterUpload = intent.getBooleanExtra(EXTRA_DELETE_AFTER_UPLOAD, false);
		
		RequestBody body = null;
		// A body is built only when both a file URI and a content type were given; otherwise the
		// request is sent without a body, as a GET needs.
		if (uri != null && contentType != null) {
		    File file = new File(uri.getPath());
			body = RequestBody.create(contentType, file);
		}
		sharedWakelock().acquire();
		incrementNumTasks();

		final Request request = new Request.Builder()
		.url(url)
		.method(method, body)
		.build();

		final Callback callback = new Callback() {

            // Runs once per request whatever the outcome, balancing incrementNumTasks and the
            // acquire in processCommand, and reports the outcome under the request's id.
            private void handleResponse(boolean success) {
                if (deleteAfterUpload && uri != null) {
                    File f = new File(uri.getPath());
                    // The file is deleted whether the upload succeeded or failed.
                    f.delete();
                }
                LocalBroadcastManager.getInstance(NetworkRequestService.this).sendBroadcast(
                        new Intent("NetworkRequestServiceResultNotification").putExtra(EXTRA_ID, id).putExtra(EXTRA_RESULT, success));
                
                // Stop the service once no requests are pending
                if (NetworkRequestService.decrementNumTasks() == 0) {
                    NetworkRequestService.this.stopSelf();
                }

                Utils.safelyReleaseWakeLock(NetworkRequestService.sharedWakelock());
            }

            @Override
            public void onFailure(Request request, IOException e) {
                handleResponse(false);
            }

            @Override
            public void onResponse(final Response response) throws IOException {
                // Any received response counts as finished; only a 2xx status is reported as
                // success.
                handleResponse(response.isSuccessful());
                // Closed unread, so the connection goes back to the pool.
                response.body().close();
            }
        };

		HttpClient.getOkHttpClient().newCall(request).enqueue(callback);
	}
	
	public static void sendRequest(String url) {
		// A GET with an empty id and no body; its result broadcast is still sent.
		sendRequest("", "GET", url, null, null, false);
	}
	
	// id comes back with the request's outcome in a NetworkRequestServiceResultNotification broadcast.
	public static void sendRequest(String id, String method, String url, Uri uri, String contentType, boolean deleteAfterUpload) {
		Context context = MainApplication.sharedApplication();
        final Intent intent = new Intent(context, NetworkRequestService.class);
        intent.putExtra(NetworkRequestService.EXTRA_ID, id);
        intent.putExtra(NetworkRequestService.EXTRA_METHOD, method);
        intent.putExtra(NetworkRequestService.EXTRA_URL, url);
        if (uri != null) {
        	intent.putExtra(EXTRA_BODY_URI, uri);
        }
        if (contentType != null) {
        	intent.putExtra(EXTRA_CONTENT_TYPE, contentType);
        }
        intent.putExtra(EXTRA_DELETE_AFTER_UPLOAD, deleteAfterUpload);
        // Held until onStartCommand has run, so the device cannot sleep between startService and
        // the request being enqueued.
        sharedWakelock().acquire();
        context.startService(intent);
	}
}
