package com.pelmemex.shopalerts.networking;

import android.content.Context;
import android.util.Base64;

import com.pelmemex.shopalerts.core.MainApplication;
import com.pelmemex.shopalerts.helpers.AsyncFileReader;
import com.pelmemex.shopalerts.helpers.InMemoryCache;
import com.pelmemex.shopalerts.helpers.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;

// Fetch a single URL that we intend to dynamically fill in on the client side.  The values are
// eventually cached in memory and on disk for fast subsequent retrieval.
public class CachedUrlFetcher {
    private static final String CACHE_SUBDIR = "url_cache";
    private static final int MAX_FILE_COUNT = 2000;
    private static final int IN_MEMORY_CACHE_SIZE = 500;
    private static InMemoryCache<String, String> mem = new InMemoryCache<String, String>(IN_MEMORY_CACHE_SIZE);
    
    private String url;
    private Context context;
    private boolean isBinary;
    private Callback callback;
    
    public interface Callback {
        // result is null if there was an error when fetching from the network
        public void onFetchComplete(String result);
    }
    
    public static void clearInMemoryCache() {
        mem = new InMemoryCache<String, String>(IN_MEMORY_CACHE_SIZE);
    }
    
    // Keys in the in-memory cache need to be different for text and binary.
    // Also note disk cache key must be post-filtering of invalid chars, so this string needs to be something
    // that will trigger that filtering
    private String cacheKey() {
        return String.format("%s,%s", isBinary ? "binary" : "text", url);
    }
    
    public CachedUrlFetcher(Context context, String url, boolean isBinary, Callback callback) {
        this.context = context;
        this.url = url;
        this.isBinary = isBinary;
        this.callback = callback;
    }
    
    // First check in memory, then check the asset dir, then fall back to disk cache, then
    // finally resort to fetching from the network
    public void execute() {
        // TODO: Move this into a background thread
        final File file = Utils.cacheDataFileForCacheKey(CACHE_SUBDIR, cacheKey());
        String memResult = mem.get(cacheKey());
        if (memResult != null) {
            callback.onFetchComplete(memResult);
        } else {
            // Bundled assets are read without a null check, so an asset is assumed to always be
            // readable.
            String assetResult = MainApplication.getBundledAssetFileName(cacheKey());
            if (assetResult != null) {
                new AsyncFileReader(assetResult, new AsyncFileReader.Callback() {
                    @Override
                    public void onReadComplete(byte[] data) {
                        onFileReadOK(data);
                    }
                }).execute();
            } else {
                new AsyncFileReader(file, new AsyncFileReader.Callback() {
                    @Override
                    public void onReadComplete(byte[] data) {
                        if (data != null) {
                            onFileReadOK(data);
                        } else {
                            // A disk miss (null data) is the only path that reaches the network.
                            fetchFromNetwork();
                        }
                    }
                }).execute();
            }
        }
    }
    
    private void fetchFromNetwork() {
        final File file = Utils.cacheDataFileForCacheKey(CACHE_SUBDIR, cacheKey());
        new HttpClient().getWithAbsolutePath(this.url).execute(new HttpClient.SuccessCallback() {
            @Override
            public void onFailure(HttpClient.Result result) {
                callback.onFetchComplete(null);
            }
            
            @Override
            public void onSuccess(HttpClient.Result result) {
                // Trims the cache dir to at most MAX_FILE_COUNT files before writing a new entry.
                Utils.prepareCacheDir(context, CACHE_SUBDIR, MAX_FILE_COUNT);
                String retString;
                if (isBinary) {
                    // Base64 encode and quote binary data so it can be incorporated into JS code
                    String base64Encoded = Base64.encodeToString(result.responseBytes, Base64.NO_WRAP);
                    retString = String.format("'%s'", base64Encoded);
                } else {
                    // It's text data.  Escape backslashes, quotes and line breaks so it can be
                    // quoted as a JS string literal.
                    try {
                        retString = new String(result.responseBytes, "UTF8");
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException(e);
                    }
                    // Backslashes are escaped first so the ones added for quotes and line breaks
                    // are not doubled. Example: a'b becomes 'a\'b'.
                    retString = String.format("'%s'", retString.replace("\\", "\\\\")
                            .replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r"));
                }
                Utils.saveFileInBackground(file, retString.getBytes());
                // The callback runs before the value is put in memory, so a lookup made during the
                // callback still misses.
                callback.onFetchComplete(retString);
                mem.put(cacheKey(), retString);
            }
        });
    }
    
    private void onFileReadOK(byte[] data) {
        String stringData;
        try {
            stringData = new String(data, "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // An entry already in memory is kept rather than replaced with the file's copy.
        if (!mem.containsKey(cacheKey())) { mem.put(cacheKey(), stringData); }
        callback.onFetchComplete(stringData);
    }
}
