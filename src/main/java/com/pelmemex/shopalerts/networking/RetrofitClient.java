package com.pelmemex.shopalerts.networking;

import android.os.Handler;
import android.os.Looper;

import com.pelmemex.shopalerts.helpers.Utils;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit APIs on the base URL of HttpClient, read from the server setting at each
 * call. Callbacks run on the main thread.
 */
public class RetrofitClient {

  /**
   * Builds a new Retrofit on each call, so APIs created after a server setting change use the new
   * URL, while APIs created earlier keep the old one.
   */
  public static <T> T create(Class<T> api) {
    return new Retrofit.Builder()
        .baseUrl(Utils.absoluteServerUrl("/shopalerts/app/", null))
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor(new Executor() {
          @Override
          public void execute(Runnable command) {
            // Posting to the main looper is what puts every Retrofit callback on the UI thread.
            new Handler(Looper.getMainLooper()).post(command);
          }
        })
        .build()
        .create(api);
  }
}
