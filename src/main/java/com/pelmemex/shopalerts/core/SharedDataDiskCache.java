/*
 * Stores the raw home-data JSON in one cache file and returns it as a HomeDataResponse only while
 * it is unexpired and belongs to the current user. cacheResponse parses the JSON first to check
 * expiry, and either writes it or deletes the old file. getCachedResponse reads and parses the
 * file, then checks that deals are present, the expiry and the user id, and it deletes the file
 * whenever one of these checks fails. The JSON text is stored as a single serialized String
 * through object streams, and the read, write and delete methods are static synchronized, so they
 * lock on the class and never run at the same time.
 */
package com.pelmemex.shopalerts.core;

import android.util.Log;

import com.pelmemex.shopalerts.models.SAPI;
import com.pelmemex.shopalerts.models.User;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class SharedDataDiskCache {

    private static final String TAG = "SharedDataDiskCache";
    private static final String JSON_CACHE = "json_cache";

    private static String getCacheDataPath() {
        // Builds the one path that every read, write and delete here uses.
        return MainApplication.sharedApplication().getCacheDir() + JSON_CACHE;
    }

    /**
     * A null json does nothing, while an unparseable or expired response removes the existing file
     * rather than keeping stale data.
     */
    public static void cacheResponse(JSONObject json) {
        if (json != null) {
            SAPI.HomeDataResponse homeDataResponse = SAPI.HomeDataResponse.fromJson(json);
            if (homeDataResponse == null || isCacheExpired(homeDataResponse)) {
                clearCachedResponse();
            }
            else {
                Log.v(TAG, "Writing response to disk");
                writeResponseToDisk(getCacheDataPath(), json);
            }
        }
    }

    public static SAPI.HomeDataResponse getCachedResponse() {
        JSONObject json = readResponseFromDisk(getCacheDataPath());
        if (json != null) {
            SAPI.HomeDataResponse cachedHomeDataResponse = SAPI.HomeDataResponse.fromJson(json);
            // A response with no deals or an empty deals list is treated as corrupt and its file
            // is deleted.
            if (cachedHomeDataResponse != null && cachedHomeDataResponse.deals != null && cachedHomeDataResponse.deals.size() > 0) {
                if (isCacheExpired(cachedHomeDataResponse)) {
                    Log.v(TAG, "Cache is expired...returning null");
                    // We should delete the state from cache
                    clearCachedResponse();
                    return null;
                }
                else {
                    // The current id is held as a string and parsed to Long to compare with the
                    // cached user's numeric id.
                    Long currentUserId = User.sharedUser().getUserId() != null ? Long.valueOf(User.sharedUser().getUserId()) : null;
                    Long cachedUserId = cachedHomeDataResponse.user != null ? cachedHomeDataResponse.user.userId : null;

                    // A null current user id never matches, so a cache is only returned to a known
                    // user with the same id and is deleted otherwise.
                    if (currentUserId != null && currentUserId.equals(cachedUserId)) {
                        Log.v(TAG, "Read response from disk");
                        return cachedHomeDataResponse;
                    }
                    Log.v(TAG, "Skipping cache: User id has changed or is null");
                    clearCachedResponse();
                }
            }
            else {
                Crashlytics.log(Log.WARN, TAG, "HomeDataResponse cache is corrupt");
                clearCachedResponse();
            }
        }
        Log.v(TAG, "No cache found");
        return null;
    }

    /**
     * The result of delete is ignored; a file that cannot be removed stays on disk.
     */
    public static synchronized void clearCachedResponse() {
        File dataFile = new File(getCacheDataPath());
        if (dataFile.exists()) {
            dataFile.delete();
        }
    }

    private static boolean isCacheExpired(SAPI.HomeDataResponse cachedHomeDataResponse) {

        // A missing expiration counts as expired, so such responses are never written or returned.
        if (cachedHomeDataResponse != null && cachedHomeDataResponse.cacheExpirationSec != null) {
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // Epoch seconds; for example with cacheExpirationSec 1000, a current time of 999 is
            // still valid, and 1000 or later is expired.
            long currentTimeSeconds = calendar.getTimeInMillis() / 1000L;
            if (currentTimeSeconds < cachedHomeDataResponse.cacheExpirationSec) {
                return false;
            }
            return true;
        }
        return true;
    }

    // Read from Disk, and convert it to json
    private static synchronized JSONObject readResponseFromDisk(String dataFilePath) {
        File dataFile = new File(dataFilePath);
        // A missing file gives null without deleting anything or logging.
        if (!dataFile.exists()) {
            return null;
        }
        JSONObject json = null;
        Exception readException;
        try {
            ObjectInputStream inputStream = new ObjectInputStream(new FileInputStream(dataFile));

            // The file must hold one serialized String, as writeResponseToDisk writes it.
            String responseJsonString = (String)inputStream.readObject();
            json = new JSONObject(responseJsonString);
            inputStream.close();
            return json;
        } catch (IOException inputStreamException) {
            readException = inputStreamException;
        } catch (ClassNotFoundException classNotFoundException) {
            readException = classNotFoundException;
        } catch (JSONException ex) {
            readException = ex;
        }
        // Any read or parse failure deletes the file, so the next call finds no cache instead of
        // failing again.
        clearCachedResponse();
        Log.v(TAG, "Exception when trying to open cached file: " + readException);
        return json;
    }

    // Write to disk
    private static synchronized boolean writeResponseToDisk(String dataFilePath, JSONObject json) {
        // Null inputs return false; cacheResponse ignores the result either way.
        if (dataFilePath == null || json == null) {
            return false;
        }
        File dataFile = new File(dataFilePath);

        boolean success = true;
        try {
            if (!dataFile.exists()) {
                // createNewFile returning false skips the write and reports failure.
                success = dataFile.createNewFile();
            }
            if (success) {
                ObjectOutput outputStream = new ObjectOutputStream(new FileOutputStream(dataFile));
                // The JSON is written as one serialized String, which readResponseFromDisk reads
                // back and parses.
                outputStream.writeObject(json.toString()); // convert the json to string
                outputStream.close();
            }
            else {
                // an error occurred
                Log.v(TAG, "Unable to create file for disk cache");
                success = false;
            }
        } catch (IOException exception) {
            Log.v(TAG, "Exception while trying to write cache to disk: " + exception);
            success = false;
        } catch (OutOfMemoryError outOfMemoryError) {
            Log.v(TAG, "Write response to disk failed due to out of memory exception: " + outOfMemoryError);
            success = false;
        }

        return success;
    }
}
