package com.pelmemex.shopalerts.networking;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Request that makes the original request and, if it fails or the
 * response does not validate, retries it up to the given number of times.
 */
public class RetryingNetworkRequest implements Callback {
    private static final String TAG = "RetryingNetworkRequest";

    private String method;
    private String url;
    private HttpClient.Callback callback;
    private RequestBody requestBody;
    private HashMap<String, String> requestHeaders;

    private Request request;
    /**
     * Counts the remaining retries and is decremented on each attempt. The total number of
     * attempts is therefore retries + 1.
     */
    private int retries = 1;

    public RetryingNetworkRequest(String url, int retries, HttpClient.Callback callback) {
        this(url, null, retries, callback);
    }

    public RetryingNetworkRequest(String url, HashMap<String, String> requestHeaders, int retries, HttpClient.Callback callback) {
        this("GET", url, requestHeaders, null, retries, callback);
    }

    public RetryingNetworkRequest(String method, String url, HashMap<String, String> requestHeaders,
                                  RequestBody requestBody, int retries, HttpClient.Callback callback) {
        this.method = method;
        this.url = url;
        this.requestHeaders = requestHeaders;
        this.requestBody = requestBody;
        this.retries = retries;
        this.callback = callback;
    }

    /**
     * Rebuilds the request on every attempt and re-enqueues this same object as the callback,
     * which keeps the retry count shared across attempts.
     */
    public void execute() {
        Headers.Builder headersBuilder = new Headers.Builder();
        if (requestHeaders != null) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                headersBuilder.add(entry.getKey(), entry.getValue());
            }
        }
        request = new Request.Builder().url(url).method(method, requestBody)
                .headers(headersBuilder.build()).build();
        HttpClient.getOkHttpClient().newCall(request).enqueue(this);
    }

    /**
     * Callbacks arrive on the OkHttp background thread, unlike HttpClient, which posts them to the
     * main looper.
     */
    @Override
    public void onFailure(Request request, IOException e) {
        // Retry the request
        if (retries > 0) {
            --retries;
            execute();
        } else {
            // The retries are exhausted, so the last transport exception is reported.
            HttpClient.Result result = new HttpClient.Result(e);
            callback.onResult(result);
            callback.onFailure(result);
        }
    }

    @Override
    public void onResponse(Response response) throws IOException {
        // An invalid response is closed and retried, and no exception is delivered for it.
        if (!HttpClient.validateResponse(request, response) && retries > 0) {
            response.body().close();
            --retries;
            execute();
        } else {
            // Here onResult fires after onSuccess or onFailure, which is the reverse of
            // onFailure's order above. The body is read into the Result on this path.
            final HttpClient.Result result;
            if (HttpClient.validateResponse(request, response)) {
                result = new HttpClient.Result(response);
                if (result.exception == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure(result);
                }
            } else {
                // An invalid response on the final attempt reaches the caller as this generic
                // exception, and its status and headers are not kept; its body is closed unread.
                response.body().close();
                Exception ex = new Exception("Request exhaused all retries");
                result = new HttpClient.Result(ex);
                callback.onFailure(result);
            }
            callback.onResult(result);
        }
    }
}
