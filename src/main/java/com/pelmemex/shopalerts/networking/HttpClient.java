/*
 * Builds and sends HTTP requests against the app's server base URL, using a shared OkHttp client
 * and an on-disk response cache, and hands each outcome back on the main thread. A caller creates
 * one instance, chains get or post with addParam, addHeader and cachePolicy, then calls execute.
 * execute adds the query parameters, stored cookies and common headers, enqueues the call and
 * later wraps the response in a Result. Set-Cookie values are saved for later requests, but only
 * from responses that pass validateResponse. Static helpers build form and multipart bodies, and
 * getOkHttpClient and validateResponse are also used by other request classes.
 */
package com.pelmemex.shopalerts.networking;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieManager;

import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.helpers.Utils;
import com.crashlytics.android.Crashlytics;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient {
    private static final String TAG = "HttpClient";
	/**
	 * Lazily created by getOkHttpClient and shared by every instance, so its timeouts and cache
	 * apply to all requests sent through it.
	 */
	private static OkHttpClient okHttpClient;
    /**
     * Stays null when the cache could not be set up; printCacheStats checks for that.
     */
    private static Cache cache;
    /**
     * Read by execute each time a request is sent, so a change made by reset affects only requests
     * executed afterwards.
     */
    private static String BASE_URI = Utils.absoluteServerUrl("/shopalerts/app/", null);

    /**
     * Recomputes the base URL from Utils.absoluteServerUrl, for when the value it returns has
     * changed since the class was loaded.
     */
    public static void reset() {
        BASE_URI = Utils.absoluteServerUrl("/shopalerts/app/", null);
    }

	/**
	 * For a completed call, execute invokes onResult first and then onSuccess or onFailure, all on
	 * the main thread.
	 */
	public interface Callback {
		public void onResult(Result result);
		public void onFailure(Result result);
		public void onSuccess(Result result);
	}

	/* Cache behaviour for a request, applied through the Cache-Control header of the OkHttp cache */
	public static enum CachePolicy {
	    UseProtocolCachePolicy, // Use the caching logic defined in Cache-Control header if available
	    ReloadIgnoringLocalCacheData, // Load the data from the server even if it exists in the local cache
	    UseLocalCacheDataOnly, // Load the data from the local cache (fail if it doesn't exist in the local cache)
	}

	/**
	 * Outcome of one request: an exception, a status with headers, or both, plus the raw body. The
	 * string and JSON views of the body are built on first use and then cached.
	 */
	public static class Result {
		public Exception exception;
		public int httpStatusCode;
        public Headers responseHeaders;
        public byte[] responseBytes;

		// Do not access this directly.  Always use the responseJson() method.
		private JSONObject lazyResponseJson;
        // Do not access this directly.  Always use the responseString() method.
        private String lazyResponseString;
        private String requestUrl;

		/**
		 * Used when a response arrived but failed validation. Status and headers are kept, but the
		 * body is not read, so responseString returns an empty string.
		 */
		Result(Exception exception, Response response) {
			this.exception = exception;
            if (response != null) {
                httpStatusCode = response.code();
                responseHeaders = response.headers();
            }
        }

        /**
         * For transport failures with no response; httpStatusCode stays 0 and responseHeaders
         * stays null.
         */
        Result(Exception exception) {
            this.exception = exception;
        }

        Result(Response response) {
            if (response != null) {
			    requestUrl = response.request() != null ? response.request().urlString() : "";
                // A response served only from the cache has a cache response and no network
                // response. A conditional request that reached the server has a network response,
                // so it is logged as received from the server.
                if (response.cacheResponse() != null && response.networkResponse() == null) { // Cache HIT
                    Crashlytics.log(Log.INFO, TAG, "Response found in cache for " + requestUrl);
                } else if (response.networkResponse() != null) { // Cache MISS
                    Crashlytics.log(Log.INFO, TAG, "Response received from server for " + requestUrl);
                }
                httpStatusCode = response.code();
				responseHeaders = response.headers();
				Crashlytics.setInt("last_http_status_code", httpStatusCode);
                Crashlytics.setString("last_http_response_headers", responseHeaders != null ? responseHeaders.toString() : "");
				try {
					// Reads the whole body into memory while the response is still open; execute
					// closes the body only after this constructor returns.
					responseBytes = response.body().bytes();
				} catch (IOException ex) {
					exception = ex;
                    Crashlytics.log(Log.ERROR, TAG, "Failed parsing responsebytes for " + requestUrl);
					Crashlytics.logException(ex);
				}
			} else {
                // A null response becomes an IOException, so callers see a failure instead of
                // empty data.
                Crashlytics.log(Log.ERROR, TAG, "Failure in OkHttp.  Response in okHttpClient callback is null.");
                exception = new IOException("Response in okHttpClient callback is null");
            }
		}

		/**
		 * Never returns null: an empty body or one that is not a JSON object yields an empty
		 * JSONObject. That object is cached, so the parse and its error logging run at most once
		 * per Result.
		 */
		public JSONObject responseJson() {
			if (lazyResponseJson == null) {
				try {
					lazyResponseJson = new JSONObject(responseString());
				} catch (JSONException ex) {
                    Crashlytics.log(Log.ERROR, TAG, "Failed parsing JSON for " + requestUrl);
                    Crashlytics.log(Log.ERROR, TAG, "Response String: " + responseString());
                    Crashlytics.logException(ex);
                    lazyResponseJson = new JSONObject();
                }
            }
            return lazyResponseJson;
        }

        /**
         * Decodes the body as UTF-8 once. Missing bytes or a decoding error leave an empty string,
         * so the result is never null.
         */
        public String responseString() {
            if (lazyResponseString == null) {
                try {
                    if (responseBytes != null) {
                        // Passing the charset by name can throw UnsupportedEncodingException, a
                        // subclass of IOException, which the catch below handles.
                        lazyResponseString = new String(responseBytes, "UTF-8");
                    }
                } catch (IOException ex) {
                    Crashlytics.log(Log.ERROR, TAG, "Failed parsing responseBytes into String: " + requestUrl);
                    Crashlytics.logException(ex);
                }

                if (lazyResponseString == null) {
                    Crashlytics.log(Log.ERROR, TAG, "ResponseString is null...setting to empty string");
                    lazyResponseString = "";
                }
            }
            return lazyResponseString;
        }
	}

    /**
     * Callback that only requires onResult; success and failure are ignored by default
     */
    public static abstract class ResultCallback implements Callback {
        public abstract void onResult(HttpClient.Result result);
        public void onFailure(HttpClient.Result result) {}
        public void onSuccess(HttpClient.Result result) {}
    }

    /**
     * Callback that requires onSuccess and onFailure; onResult is ignored by default
     */
    public static abstract class SuccessCallback implements Callback {
        public abstract void onFailure(Result result);
        public abstract void onSuccess(Result result);
        public void onResult(Result result) {}
    }

	/**
	 * Query parameters, ordered by name. Adding the same key again replaces its value, and execute
	 * appends the entries in sorted order, so addParam("b","2") then addParam("a","1") gives
	 * ?a=1&b=2.
	 */
	private TreeMap<String, String> params;
	private String path;
	private Request.Builder requestBuilder;
	/**
	 * Collects caller headers and Cache-Control values until execute adds the cookie and common
	 * headers and builds them into the request.
	 */
	private Headers.Builder headersBuilder;

	public HttpClient() {
		this.params = new TreeMap<>();
		this.requestBuilder = new Request.Builder();
		this.headersBuilder = new Headers.Builder();
	}

	/**
	 * ReloadIgnoringLocalCacheData maps to no-cache and UseLocalCacheDataOnly to only-if-cached.
	 * UseProtocolCachePolicy adds nothing, leaving the cache to follow the response's own headers.
	 * With only-if-cached and nothing cached, OkHttp answers 504, which fails validation and
	 * reaches onFailure.
	 */
	public HttpClient cachePolicy(CachePolicy cachePolicy) {
        if (cachePolicy == CachePolicy.ReloadIgnoringLocalCacheData) {
            headersBuilder.add("Cache-Control", "no-cache");
        } else if (cachePolicy == CachePolicy.UseLocalCacheDataOnly) {
            headersBuilder.add("Cache-Control", "only-if-cached");
        }
        return this;
    }

    /**
     * Synchronized, so concurrent first callers still create a single client. Connects and reads
     * time out after 10 seconds, writes after 20.
     */
    public synchronized static OkHttpClient getOkHttpClient()
	{
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
            okHttpClient.setReadTimeout(10, TimeUnit.SECONDS);
            okHttpClient.setWriteTimeout(20, TimeUnit.SECONDS);

            try {
                // 10 * 1024 * 1024 = 10,485,760 bytes, kept in an http folder under the app cache
                // directory.
                int size = 10 * 1024 * 1024; // 10 MiB
                File cacheDir = new File(MainApplication.sharedApplication().getCacheDir(), "http");
                cache = new Cache(cacheDir, size);
                okHttpClient.setCache(cache);
            } catch (IOException ex) {
                // The client is still returned and used, just without a response cache.
                Log.v(TAG, "Error in creating HTTP cache.  No cache will be set.  Exception: " + ex);
            }
        }

		return okHttpClient;
	}

	/**
	 * A request builder holds one method, so a later get or post replaces the earlier method and
	 * path.
	 */
	public HttpClient get(String path) {
		this.requestBuilder = this.requestBuilder.get();
		this.path = path;
		return this;
	}

    /**
     * Resolves exactly like get, since execute passes every path through Utils.makeAbsoluteUrl
     * with BASE_URI.
     */
    public HttpClient getWithAbsolutePath(String path) {
        return get(path);
    }


    /**
     * The body is sent as given; addParam values still go into the query string, not the body.
     */
    public HttpClient post(String path, RequestBody body) {
		this.requestBuilder = this.requestBuilder.post(body);
		this.path = path;
		return this;
	}

	/**
	 * Null keys or values are skipped silently. The typed overloads below convert numbers with
	 * toString and end up here.
	 */
	public HttpClient addParam(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
		return this;
	}

	public HttpClient addParam(String key, Integer value) {
		return (key != null && value != null) ? addParam(key, Integer.toString(value)) : this;
	}

	public HttpClient addParam(String key, Double value) {
		return (key != null && value != null) ? addParam(key, Double.toString(value)) : this;
	}

    public HttpClient addParam(String key, Long value) {
        return (key != null && value != null) ? addParam(key, Long.toString(value)) : this;
    }

    public HttpClient addParam(String key, Float value) {
        return (key != null && value != null) ? addParam(key, Float.toString(value)) : this;
    }

    /**
     * Unlike the other overloads, a null value is not skipped but sent as "0"; true becomes "1"
     * and false "0". A null key is still dropped by the String overload.
     */
    public HttpClient addParam(String key, Boolean value) {
        return addParam(key, (value != null && value) ? "1" : "0");
    }

	/**
	 * Headers.Builder.add keeps earlier values, so adding the same name twice sends both.
	 */
	public HttpClient addHeader(String key, String value) {
		if (key != null && value != null) {
			headersBuilder.add(key, value);
		}
		return this;
	}

	/**
	 * The request runs on OkHttp's worker threads, and callback methods are posted to the main
	 * looper, so they may touch UI but should be quick. Only responses that pass validateResponse
	 * are read into a full Result and can store cookies.
	 */
	public void execute(final Callback callback) {
		// Relative paths resolve against BASE_URI as it stands now, which reset may have changed.
		Uri uri = Uri.parse(Utils.makeAbsoluteUrl(BASE_URI, path));
		if (params != null && params.size() > 0) {
            Uri.Builder builder = uri.buildUpon();
            // appendQueryParameter URI-encodes each key and value.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
			uri = builder.build();
		}

        // Load persisted cookies from CookieManager to headers.
        String cookieString = CookieManager.getInstance().getCookie(uri.toString());
        if (cookieString != null) {
            // set replaces any Cookie header a caller added, so the stored cookies for this URL
            // take precedence.
            headersBuilder.set("Cookie", cookieString);
        }

        // Load default headers
        for (Map.Entry<String, String> header : Utils.getCommonHttpHeaders().entrySet()) {
            // Common headers are appended after the caller's, so a name supplied both ways is sent
            // twice.
            headersBuilder.add(header.getKey(), header.getValue());
        }

		Headers headers = headersBuilder.build();
		final Request request = requestBuilder.url(uri.toString()).headers(headers).build();

		// enqueue returns at once; this method never blocks and reports nothing synchronously.
		getOkHttpClient().newCall(request).enqueue(new com.squareup.okhttp.Callback()
		{
            // Bound explicitly to the main looper, so callbacks reach the main thread whichever
            // thread called execute.
            Handler mainHandler = new Handler(Looper.getMainLooper());

			@Override
			public void onFailure(final Request request, final IOException e) {
				final Result result = new Result(e);
				Log.v(TAG, String.format("Request: %s failed with exception: %s", request.urlString(), e));
				mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Transport failures always reach onResult and then onFailure, never
                        // onSuccess.
                        callback.onResult(result);
                        callback.onFailure(result);
                    }
                });
			}

			@Override
			public void onResponse(final Response response) {
				Result result;
				Boolean success = false;
				// A response that fails validation, such as a 404 or a rejected server response,
				// skips cookie storage and body reading.
				if (validateResponse(request, response)) {
					handleResponse(response);
					result = new Result(response);
					// success also needs a 2xx status from OkHttp and a body read without error;
					// validation has already required 200.
					success = response.isSuccessful() && result.exception == null;
				} else {
					Exception ex = new Exception("Response failed validation");
					// The status and headers still reach the caller through this Result.
					result = new Result(ex, response);
				}

                try {
                    // Closed after Result has copied the bytes; closing releases the connection
                    // even when the body was never read.
                    response.body().close();
                } catch (IOException ex) {
                    Log.v(TAG, "Exception when trying to close OkHttp Response body");
                }

				final Result finalResult = result;
				final Boolean finalSuccess = success;
                // Final copies let the posted Runnable use the result and flag after this callback
                // returns.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(finalResult);
                        if (finalSuccess) {
                            callback.onSuccess(finalResult);
                        } else {
                            callback.onFailure(finalResult);
                        }
                    }
                });
			}
		});
	}

	/**
	 * Executes request.  This performs a request in the background without any callbacks.
	 */
	public void execute() {
		// Even with this empty callback, the response is still validated, its body read and its
		// cookies stored, since all of that happens before callbacks run.
		this.execute(new ResultCallback() {
			@Override
			public void onResult(Result result) {}
		});
	}

	/**
	 * If the response contains a Set-Cookie header then store that value in persistent cookie store (CookieManager)
	 * so all future http requests for the base uri will return that set of cookie values.
	 * @param response
	 */
	private void handleResponse(Response response) {
		// Each Set-Cookie value is handed to CookieManager separately, so several cookies in one
		// response are all stored; execute reads them back for later requests.
		if (response != null) {
			Headers headers = response.headers();
			if (headers != null) {
                for (int i = 0; i < headers.size(); i++) {
                    if ("Set-Cookie".equalsIgnoreCase(headers.name(i))) {
                        // Cookies are stored under the server base URL, like the app's own
                        // cookies, whatever host issued them.
                        CookieManager.getInstance().setCookie(Utils.absoluteServerUrl("", null), headers.value(i));
                    }
                }
            }
        }
	}

    /**
     * Returns true if the ETag of the response carries an its_me query parameter
     * (see customETagValue).
     * @param response
     * @return
     */
    private static boolean isResponseFromPelmemex(Response response) {
        // Check if response is from Pelmemex or from CDN
        String etagValue = customETagValue(response.headers(), "its_me");
        // True when customETagValue finds the its_me parameter at all, whatever its value.
        return etagValue != null;
    }

    /**
     * Reads a quoted ETag of the form "its_me=value&..." as a query string and returns
     * the value of the given query parameter, or null if the ETag is missing, not quoted
     * or lacks that parameter.
     *
     * @param headers
     * @return
     */
    public static String customETagValue(Headers headers, String queryParamName) {
        // Example: a quoted ETag of its_me=1&v=2 loses its quotes and is appended after ? to the
        // server URL, and asking for its_me returns "1". An absent, empty or unquoted ETag returns
        // null without parsing.
        String returnValue = null;
        String etag = headers.get("ETag");
        if (etag != null && !"".equals(etag) && etag.startsWith("\"") && etag.endsWith("\"")) {
            // Removes the surrounding quote characters so the rest can be parsed as a query
            // string.
            etag = etag.substring(1, etag.length() - 1); // chop off leading and trailing quote characters
            Uri uri = Uri.parse(Utils.absoluteServerUrl("", null) + "?" + etag);
            returnValue = uri.getQueryParameter(queryParamName);
        }
        return returnValue;
    }

	/**
	 * Validates a HTTP response by looking for 200 response code and checks if response came from Pelmemex
	 * @param request
	 * @param response
	 * @return
	 */
	public static boolean validateResponse(Request request, Response response) {
		// The status decides first: a null response or any code other than 200, including other
		// 2xx codes, is invalid.
		boolean valid = false;
		if (response != null && response.code() == 200) {
			// With no request to read a host from, a 200 response is accepted without the origin
			// check.
			if (request != null) {
                String requestServerHost = request.url().getHost();
                String serverHost = Utils.getServerBaseUri().getHost();
                // Host comparison ignores case. Example: with server host a.example, requests to
                // a.example or pos.a.example, or to any host in the listed domain, get the origin
                // check below; a request to any other host is accepted on the 200 alone.
                if (requestServerHost.equalsIgnoreCase(serverHost)
                        || requestServerHost.equalsIgnoreCase("pos." + serverHost)
                        || requestServerHost.endsWith(".pelmemex.com") || requestServerHost.equalsIgnoreCase("pelmemex.com")) {
                    // Passing "" as the default means a missing Server header simply fails the
                    // comparison.
                    boolean responseIsFromS3 = "AmazonS3".equalsIgnoreCase(response.header("Server", ""));
                    // Either marker is enough: the its_me ETag parameter or the Server value
                    // checked above.
                    if (!isResponseFromPelmemex(response) && !responseIsFromS3) {
                        Crashlytics.log(Log.ERROR, TAG, String.format("Rejecting response for URL %s", request.urlString()));
                        return false;
                    }
                }
            }
            valid = true;
		}
		return valid;
	}

    /**
     * Adds one UTF-8 plain-text field. With a null argument the builder is returned unchanged.
     * Example: key name and value Ann give a part with form-data; name="name".
     */
    public static MultipartBuilder addTextPartToMultipartBuilder(MultipartBuilder multipartBuilder, String key, String value) {
        if (multipartBuilder != null && key != null && value != null) {
            MediaType textType = MediaType.parse("text/plain; charset=utf-8");
            String contentDisposition = String.format("form-data; name=\"%s\"", key);
            Headers headers = Headers.of("Content-Disposition", contentDisposition);
            multipartBuilder.addPart(headers, RequestBody.create(textType, value));
        }
        return multipartBuilder;
    }

    /**
     * The file is sent as application/octet-stream under its own file name. Example: key photo and
     * file a.jpg give form-data; name="photo"; filename="a.jpg". A null argument leaves the
     * builder unchanged.
     */
    public static MultipartBuilder addFilePartToMultipartBuilder(MultipartBuilder multipartBuilder, String key, File file) {
        if (multipartBuilder != null && key != null && file != null) {
            MediaType octetStreamType = MediaType.parse("application/octet-stream");
            String contentDisposition = String.format("form-data; name=\"%s\"; filename=\"%s\"", key, file.getName());
            Headers headers = Headers.of("Content-Disposition", contentDisposition);
            RequestBody fileBody = RequestBody.create(octetStreamType, file);
            multipartBuilder.addPart(headers, fileBody);
        }
        return multipartBuilder;
    }

    /**
     * Encodes each entry as a form field in the map's iteration order; an empty map gives an empty
     * form body.
     */
    public static RequestBody getFormBody(Map<String, String> params) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            formEncodingBuilder.add(entry.getKey(), entry.getValue());
        }

        return formEncodingBuilder.build();
    }

    /**
     * Writes the cache statistics to the info log as one entry.
     */
    public static void printCacheStats() {
        if (cache != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            dump(pw, cache);
            Log.i(TAG, sw.toString());
        } else {
            Log.v(TAG, "No cache results to print as cache is NULL");
        }
    }

    private static void dump(PrintWriter writer, Cache cache) {
        // All figures come from the shared cache; requests answered by the network are reported as
        // misses.
        File cacheDir = cache.getDirectory(); // Returns the directory files will be created in
        int hitCount = cache.getHitCount(); // Returns the number of HTTP requests that were satisfied by the cache.
        int networkCount = cache.getNetworkCount(); // Returns the number of HTTP requests that required the network
        int requestCount = cache.getRequestCount(); // Returns the total number of HTTP requests made
        long maxSize = cache.getMaxSize(); // Returns the maximum number of bytes this cache can hold.
        long size = cache.getSize(); // Returns the number of bytes currently being used to store the values in this cache.

        writer.println("===============BEGIN HTTP CLIENT STATS ===============");
        writer.println("Disk Cache Stats");
        writer.print("  Cache Directory: ");
        writer.println(cacheDir);
        writer.print("  Max Cache Size: ");
        writer.println(maxSize);
        writer.print("  Cache Size: ");
        writer.println(size);
        writer.print("  Cache % Full: ");
        // Rounds the fill ratio up, so any used space shows at least 1 percent: 1 byte prints 1,
        // and 5,242,880 of 10,485,760 bytes prints 50.
        writer.println((int) Math.ceil(size / (float) maxSize * 100));
        writer.print("  Requests: ");
        writer.println(requestCount);
        writer.print("  Cache Hits: ");
        writer.println(hitCount);
        writer.print("  Cache Misses: ");
        writer.println(networkCount);
        writer.println("===============END HTTP CLIENT STATS ===============");
        writer.flush();
    }
}
