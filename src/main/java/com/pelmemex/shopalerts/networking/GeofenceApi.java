/*
 * Retrofit declarations for two GET requests relative to the configured base URL, each sending
 * every argument as a query parameter.
 */
package com.pelmemex.shopalerts.networking;

import com.pelmemex.shopalerts.models.GeofencesResponse;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GeofenceApi {
    /**
     * Sends the user id, token and a position as lat, lng and accuracy, and parses the reply as a
     * GeofencesResponse.
     */
    @GET("get_geofences")
    Call<GeofencesResponse> getGeofences(@Query("user_id") String userId,
                                         @Query("token") String token,
                                         @Query("lat") double lat,
                                         @Query("lng") double lng,
                                         @Query("acc") double acc);
    /**
     * Reports a dwell in one region with the position and a millisecond timestamp; the reply stays
     * a raw Gson JsonObject.
     */
    @GET("dwell")
    Call<JsonObject> dwell(@Query("user_id") String userId,
                                              @Query("token") String token,
                                              @Query("region_id") String regionId,
                                              @Query("lat") double lat,
                                              @Query("lng") double lng,
                                              @Query("acc") double acc,
                                              @Query("timestamp_ms") long timestampMs);
}
