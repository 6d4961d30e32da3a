/*
 * Retrofit declarations for three GET endpoints; each @QueryMap argument adds its map entries as
 * extra query parameters.
 */
package com.pelmemex.shopalerts.networking;

import com.pelmemex.shopalerts.models.CheckFcmResponse;
import com.pelmemex.shopalerts.models.SAPI;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Interface describing available operatons with respect to the Shopular API
 */
public interface ShopularApi {

  @GET("check_fcm_registration")
  Call<CheckFcmResponse> checkFcmRegistration(@Query("user_id") String userId, @QueryMap Map<String, String> params);

  /**
   * Returns an RxJava Observable instead of a Call, so the Retrofit instance needs an RxJava call
   * adapter; Retrofit leaves null query arguments out of the URL.
   */
  @GET("home_data")
  Observable<SAPI.HomeDataResponse> getHomeData(@Query("user_id") String userId, @Query("token") String token,
                                        @Query("notif_data") String notificationData, @Query("uri_data") String deeplinkUri, @Query("appboy_data") String appboyData, @QueryMap Map<String, String> params);

  /**
   * Void response: only the HTTP outcome is used, never a body.
   */
  @GET("set_fcm_reg_id")
  Call<Void> setFcmRegId(@Query("user_id") String userId, @Query("fcm_reg_id") String fcmRegId,
                         @Query("fcm_reregistration") boolean isReregistration);
}
