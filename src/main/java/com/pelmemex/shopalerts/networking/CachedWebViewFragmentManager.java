/*
 * Serves a web view fragment its HTML from a two-level cache and refreshes it over the network.
 * initialLoad first checks a static in-memory cache shared by every instance, then reads a cache
 * file asynchronously. It renders any cached page whose version differs from the one held, then
 * fetches from the network unless the mode forbids updates. The fetch sends the held version as a
 * conditional header: a 304 keeps the HTML and renews the soft TTL, while a success replaces,
 * renders and may store the page. Cache files hold a four-byte JSON length, a JSON header with
 * version and soft TTL, then the HTML bytes.
 */
package com.pelmemex.shopalerts.networking;

import android.util.Log;

import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.fragments.SAWebViewFragment;
import com.pelmemex.shopalerts.helpers.AsyncFileReader;
import com.pelmemex.shopalerts.helpers.InMemoryCache;
import com.pelmemex.shopalerts.helpers.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CachedWebViewFragmentManager implements SAWebViewFragment.WebViewFragmentManager {
    private static final String CACHE_SUBDIR = "wv_cache2";
    private static final int IN_MEMORY_CACHE_SIZE = 10;
    /**
     * Passed to Utils.prepareCacheDir before each write to the cache directory.
     */
    private static final int MAX_FILES_IN_CACHE = 1000;
    final private static String TAG = "CachedWebViewFragmentManager";
    public static final int MODE_NORMAL = 0;
    /**
     * In this mode, cached HTML is rendered even past its soft TTL. A cache hit triggers no
     * network fetch, and refresh does nothing.
     */
    public static final int MODE_DISABLE_CACHE_UPDATE = 1;
    public static final int MODE_CACHE_UPDATE_ONLY = 2;

    // Pages loaded longer ago than this are refreshed when the fragment resumes.
    private static final long AUTO_REFRESH_ON_RESUME_MAX_MILLIS = 1 * 60 * 60 * 1000;
    /**
     * Defaults to 0, MODE_NORMAL, until setMode is called.
     */
    private int mode;
    private SAWebViewFragment webViewFragment;
    private String url;
    /**
     * Static, so all managers share the same entries; keys are URLs with any fragment removed.
     */
    private static InMemoryCache<String, CacheEntry> mem = new InMemoryCache<String, CacheEntry>(IN_MEMORY_CACHE_SIZE);
    private String currentHtml;
    private String currentVersion; // last-modified ETag
    public CachedWebViewFragmentManager.Callback callback;
    private boolean isLoading;
    /**
     * An absolute wall-clock deadline in milliseconds; 0 means no deadline, so the TTL never
     * expires.
     */
    private long softTTLExpirationMillis; // from the soft_ttl ETag value
    /**
     * Starts at 0, so the first onWebViewFragmentResume always finds the gap too large and
     * refreshes.
     */
    private long lastLoadTimestamp;

    public CachedWebViewFragmentManager(SAWebViewFragment webViewFragment, String url) {
        this.webViewFragment = webViewFragment;
        this.url = url;
    }

    /**
     * Stores the page only in memory, never on disk. The empty version still differs from a null
     * currentVersion, so initialLoad adopts it, but updateCache treats an empty version as none.
     */
    public static void injectHTMLIntoCache(String url, String html) {
        CacheEntry entry = new CacheEntry();
        entry.html = html;
        entry.version = "";
        entry.softTTLMillis = 1000000000;
        mem.put(cacheKey(url), entry);
    }

    /**
     * Replaces the map rather than emptying it; since the field is static, every instance sees the
     * new empty cache.
     */
    public static void clearInMemoryCache() { mem = new InMemoryCache<>(IN_MEMORY_CACHE_SIZE); }

    /**
     * Drops both cache layers for the URL; the boolean returned by delete is ignored.
     */
    public static void invalidateUrl(String url) {
        File file = cacheDataFile(url);
        file.delete();
        mem.remove(cacheKey(url));
    }

    /**
     * Strips everything from the first '#', so "page#top" and "page" share one cache entry and one
     * file.
     */
    private static String cacheKey(String url) {
        int hashIndex = url.indexOf("#");
        return (hashIndex != -1) ? url.substring(0, hashIndex) : url;
    }

    private static File cacheDataFile(String url) {
        return Utils.cacheDataFileForCacheKey(CACHE_SUBDIR, cacheKey(url));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The timestamp marks only the start of a load, which is what onWebViewFragmentResume measures
     * against.
     */
    private void setLoadingState(boolean loading) {
        this.isLoading = loading;
        if (loading) {
            this.lastLoadTimestamp = System.currentTimeMillis();
        }
    }

    private void renderCurrentHtmlToWebView() {
        if (webViewFragment != null) {
            webViewFragment.renderHtml(currentHtml, url);
        }
    }

    private boolean softTTLHasExpired() {
        return (softTTLExpirationMillis > 0 && System.currentTimeMillis() > softTTLExpirationMillis);
    }

    /**
     * Returns true whenever html is non-null, even if nothing changed. A matching version skips
     * both the overwrite and the re-render. Expired content is kept in currentHtml but not
     * rendered unless cache updates are disabled; finalizeLoad may render it later.
     */
    private boolean maybeLoadCacheContents(String html, String version, long softTTLMillis) {
        if (html == null) {
            return false;
        }

        if (currentVersion == null || !currentVersion.equals(version)) {
            currentVersion = version;
            currentHtml = html;
            softTTLExpirationMillis = softTTLMillis;

            if ((!softTTLHasExpired()) || (mode == MODE_DISABLE_CACHE_UPDATE)) {
                renderCurrentHtmlToWebView();
            }
        }
        return true;
    }

    // Interface methods

    @Override
    public void initialLoad() {
        Log.i(TAG, String.format("Loading webview for mode:%d, URL:%s", this.mode, url));
        setLoadingState(true);
        boolean loadedFromCache = false;
        // A memory hit returns early, so the disk read is skipped.
        CacheEntry cacheEntry = mem.get(cacheKey(url));
        if (cacheEntry != null) {
            loadedFromCache = maybeLoadCacheContents(cacheEntry.html, cacheEntry.version, cacheEntry.softTTLMillis);
            if (loadedFromCache) {
                if (mode != MODE_DISABLE_CACHE_UPDATE) {
                    fetchFromNetwork();
                }
                return;
            }
        }

        // The disk read completes later on the callback, so initialLoad returns before any file
        // content is used.
        final AsyncFileReader reader = new AsyncFileReader(
                cacheDataFile(url),
                new AsyncFileReader.Callback() {
                    @Override
                    public void onReadComplete(byte[] bytes) {
                        CacheEntry cacheEntry = CacheEntry.fromFileBytes(bytes);
                        boolean loadedFromCache = false;
                        if (cacheEntry != null) {
                            loadedFromCache = maybeLoadCacheContents(cacheEntry.html, cacheEntry.version, cacheEntry.softTTLMillis);
                            // No need to put it into mem if there's nothing
                            if (!mem.containsKey(cacheKey(url))) {
                                // An entry already in memory is left in place rather than replaced
                                // by the file copy.
                                mem.put(cacheKey(url), cacheEntry);
                            }
                        }

                        // With nothing cached, even MODE_DISABLE_CACHE_UPDATE fetches, since there
                        // is nothing else to show.
                        if (!loadedFromCache || mode != MODE_DISABLE_CACHE_UPDATE) {
                            fetchFromNetwork();
                        }
                    }
                }
        );
        reader.execute();
    }

    /**
     * An empty version is normalized to null. A null version deletes both the file and the memory
     * entry, so responses without a version are never cached.
     */
    private void updateCache() {
        Utils.prepareCacheDir(MainApplication.sharedApplication(), CACHE_SUBDIR, MAX_FILES_IN_CACHE);
        if (currentVersion != null && currentVersion.equals("")) {
            currentVersion = null;
        }
        if (currentVersion == null) {
            File file = cacheDataFile(url);
            file.delete();
            mem.remove(cacheKey(url));
        } else {
            CacheEntry cacheEntry = new CacheEntry();
            cacheEntry.html = currentHtml;
            cacheEntry.version = currentVersion;
            // The deadline is stored as an absolute time, so an entry read back later keeps its
            // original expiry.
            cacheEntry.softTTLMillis = softTTLExpirationMillis;
            Utils.saveFileInBackground(
                    cacheDataFile(url),
                    cacheEntry.toBytes()
            );
            mem.put(cacheKey(url), cacheEntry);
        }
    }

    /**
     * Renders the held HTML, for example expired cached content skipped earlier, only if the
     * fragment reports that no initial load has happened yet.
     */
    private void finalizeLoad() {
        if (currentHtml != null && webViewFragment != null && !webViewFragment.hasInitialLoadOccurred()) {
            renderCurrentHtmlToWebView();
        }
    }

    private void fetchFromNetwork() {
        Log.i(TAG, String.format("Fetching webview for mode:%d, URL:%s", this.mode, url));
        this.setLoadingState(true);
        if (webViewFragment != null) {
            webViewFragment.evalJS("pc_refresh_start()");
        }
        final CachedWebViewFragmentManager manager = this;

        HttpClient client = new HttpClient();
        // currentVersion may be null when nothing was cached. A 304 reply arrives through
        // onFailure, not onSuccess.
        client.getWithAbsolutePath(url).addHeader("X-Pc-If-Mod-Since", currentVersion).execute(new HttpClient.SuccessCallback() {
            @Override
            public void onFailure(HttpClient.Result result) {
                try {
                    manager.setLoadingState(false);
                    if (manager.webViewFragment != null) {
                        manager.webViewFragment.hideLoadingCircles();
                    }
                    // The server reports the held version as current, so the HTML stays and only
                    // the TTL and cache entry are renewed.
                    if (result.httpStatusCode == 304) {
                        if (manager.webViewFragment != null) {
                            manager.webViewFragment.evalJS("pc_refresh_ok()");
                        }
                        manager.setSoftTTLExpirationMillisFromResult(result);
                        manager.updateCache();
                    } else {
                        if (manager.webViewFragment != null) {
                            manager.webViewFragment.evalJS("pc_refresh_failed()");
                            // only show network error if initial load has failed
                            if (!manager.webViewFragment.hasInitialLoadOccurred()) {
                                manager.webViewFragment.showNetworkError();
                            }
                        }
                    }
                } finally {
                    if (manager.callback != null) {
                        manager.callback.cachedWebViewFragmentManagerNetworkFetchComplete();
                    }
                    manager.finalizeLoad();
                }
            }

            @Override
            public void onSuccess(HttpClient.Result result) {
                try {
                    manager.setLoadingState(false);
                    if (manager.webViewFragment != null) {
                        manager.webViewFragment.hideLoadingCircles();
                    }
                    // The page is rendered before its version is read, so it shows even if it is
                    // not cached.
                    manager.currentHtml = result.responseString();
                    manager.renderCurrentHtmlToWebView();
                    // May be null when the header lacks a version value, in which case updateCache
                    // removes the entry.
                    manager.currentVersion = Utils.customETagValue(result.responseHeaders, "version");
                    manager.setSoftTTLExpirationMillisFromResult(result);
                    if (manager.webViewFragment != null) {
                        manager.webViewFragment.hideNetworkError();
                    }
                    // HTML responses are only cached when the document is complete
                    String contentType = result.responseHeaders.get("Content-Type");
                    if (contentType == null) {
                        contentType = "";
                    } else {
                        contentType = contentType.toLowerCase(Locale.US);
                    }
                    // A missing Content-Type counts as non-HTML and is always cached. A
                    // "text/html" body lacking "</html>" is not cached, and the previous entry
                    // remains.
                    if (!contentType.contains("text/html") || result.responseString().toLowerCase(Locale.US).contains("</html>")) {
                        manager.updateCache();
                    }
                } finally {
                    if (manager.callback != null) {
                        manager.callback.cachedWebViewFragmentManagerNetworkFetchComplete();
                    }
                    manager.finalizeLoad();
                }
            }

        });
    }

    /**
     * With no soft_ttl value the deadline becomes 0 and never expires; "600" gives now plus 600000
     * ms.
     */
    private void setSoftTTLExpirationMillisFromResult(HttpClient.Result result) {
        String softTTLString = Utils.customETagValue(result.responseHeaders, "soft_ttl");
        if (softTTLString == null) {
            softTTLExpirationMillis = 0;
        } else {
            Log.i(TAG, "Setting soft TTL: " + softTTLString);
            // The header gives seconds; the product is computed in long. A non-numeric value throws
            // NumberFormatException out of the network callback.
            softTTLExpirationMillis = System.currentTimeMillis() + Integer.parseInt(softTTLString) * 1000L;
        }
    }

    @Override
    public void refresh() {
        // Ignored while a load is in progress, since isLoading is cleared only by the network
        // callbacks.
        if (!isLoading && this.mode != MODE_DISABLE_CACHE_UPDATE) {
            // Past the soft TTL, the app navigates home instead of reloading this page.
            if (softTTLHasExpired()) {
                Log.i(TAG, "Soft TTL expired -- reset activity stack");
                MainApplication.sharedApplication().goHome();
                return;
            }
            initialLoad();
        }
    }

    @Override
    public void onLoadFailed() {
        // Do nothing
    }

    @Override
    public boolean handlePcUrl(String action, HashMap<String, String> params) {
        return false;
    }

    @Override
    public void onJsReady() {
        // Do nothing
    }

    @Override
    public void onWebViewFragmentResume() {
        // With the one-hour limit, a fragment resumed two hours after its last load began
        // refreshes; one resumed after ten minutes does not.
        if (System.currentTimeMillis() - lastLoadTimestamp > AUTO_REFRESH_ON_RESUME_MAX_MILLIS) {
            refresh();
        }
    }

    /**
     * Fired after every network fetch, whether it succeeded, returned 304 or failed.
     */
    public static interface Callback {
        public void cachedWebViewFragmentManagerNetworkFetchComplete();
    }

    private static class CacheEntry {
        String html;
        String version;
        /**
         * Absolute expiry time in milliseconds, copied directly to softTTLExpirationMillis.
         */
        long softTTLMillis;

        /**
         * Returns null for null input, fewer than four bytes, a length running past the array, or
         * invalid JSON.
         */
        static CacheEntry fromFileBytes(byte[] bytes) {
            if (bytes == null) {
                return null;
            }
            CacheEntry entry = new CacheEntry();
            ByteBuffer buff = ByteBuffer.wrap(bytes);
            int numBytesInJSON;
            try {
                // ByteBuffer reads big-endian by default, matching toBytes.
                numBytesInJSON = buff.getInt();
            } catch (BufferUnderflowException e) {
                Log.e(TAG, "Corrupt num bytes", e);
                return null;
            }

            String jsonString;
            try {
                // A negative or oversized length raises IndexOutOfBoundsException, which is
                // treated as a corrupt file.
                jsonString = new String(bytes, 4, numBytesInJSON, "UTF8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }

            JSONObject json = null;
            try {
                json = new JSONObject(jsonString);
            } catch (JSONException e) {
                Log.wtf(TAG, "Invalid JSON! ", e);
                return null;
            }

            // A missing version reads as null and a missing TTL as 0, meaning no expiry.
            entry.version = json.optString("version", null);
            entry.softTTLMillis = json.optLong("soft_ttl_millis", 0);
            try {
                // Every byte after the JSON is the HTML, so the file needs no trailing length.
                entry.html = new String(bytes, 4 + numBytesInJSON, bytes.length - 4 - numBytesInJSON, "UTF8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            return entry;
        }

        /**
         * For 40 JSON bytes and 1000 HTML bytes, this builds a 1044-byte array: a four-byte length
         * of 40, then the JSON, then the HTML.
         */
        byte[] toBytes() {
            JSONObject json = new JSONObject();
            try {
                json.put("version", version);
                json.put("soft_ttl_millis", softTTLMillis);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            String jsonString = json.toString();
            byte[] jsonBytes;
            byte[] htmlBytes;
            try {
                jsonBytes = jsonString.getBytes("UTF8");
                htmlBytes = html.getBytes("UTF8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }

            // Sizes are in encoded bytes, matching how fromFileBytes reads them back
            byte[] allBytes = new byte[4 + jsonBytes.length + htmlBytes.length];
            ByteBuffer buff = ByteBuffer.wrap(allBytes);
            buff.putInt(jsonBytes.length);
            buff.put(jsonBytes);
            buff.put(htmlBytes);

            return buff.array();
        }
    }
}
