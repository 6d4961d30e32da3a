/*
 * Builds a request to the app server: setPath or post sets the path (post also sets a body), and
 * addParam fills the query string. enqueue builds the URL with Utils.absoluteServerUrl and sends
 * the request through one static OkHttpClient. The request is a GET unless a body was given. The
 * outcome is posted back to the caller on the main thread.
 */
package com.pelmemex.shopalerts.networking;

import android.os.Handler;
import android.os.Looper;

import com.pelmemex.shopalerts.helpers.Utils;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Request to the app server on okhttp3: the path is under /shopalerts/app/ of the server base,
 * params go to the query string, and the callback runs on the main looper.
 */
public class ApiRequest {
    /**
     * One client is shared by every request, so all requests use the same connection pool and
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private String path;
    private RequestBody body;
    /**
     * Calling addParam again with the same key overwrites the earlier value.
     */
    private HashMap<String, String> params = new HashMap<>();

    public interface ApiCallback {
        void onFailure(ApiResponse response);
        void onSuccess(ApiResponse response);
    }

    /**
     * The response body; null when no response arrived.
     */
    public static class ApiResponse {
        private final byte[] body;

        ApiResponse(byte[] body) {
            this.body = body;
        }

        public byte[] getBody() {
            return body;
        }
    }

    public static void addFormField(MultipartBody.Builder builder, String name, String value) {
        builder.addFormDataPart(name, value);
    }

    public ApiRequest setPath(String path) {
        this.path = path;
        return this;
    }

    public ApiRequest post(String path, RequestBody body) {
        this.body = body;
        return setPath(path);
    }

    public ApiRequest addParam(String key, String value) {
        params.put(key, value);
        return this;
    }

    /**
     * A status other than 2xx goes to onFailure like a transport error.
     */
    public void enqueue(final ApiCallback callback) {
        Request.Builder request = new Request.Builder().url(Utils.absoluteServerUrl("/shopalerts/app/" + path, params));
        // Without a body, the builder's default method, GET, is used.
        if (body != null) {
            request.post(body);
        }
        // OkHttp runs its callbacks on background threads, so results are posted through this
        // handler to the main looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure delivers an ApiResponse whose body is null, so onFailure
                // code must check getBody before using it.
                deliver(false, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full on the background thread, for failing statuses too, so
                // a 4xx or 5xx still reaches onFailure with its body.
                byte[] bytes = response.body().bytes();
                deliver(response.isSuccessful(), bytes);
            }

            private void deliver(final boolean success, byte[] bytes) {
                // The response is wrapped before posting so the Runnable holds only final values.
                final ApiResponse apiResponse = new ApiResponse(bytes);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(apiResponse);
                        } else {
                            callback.onFailure(apiResponse);
                        }
                    }
                });
            }
        });
    }
}
