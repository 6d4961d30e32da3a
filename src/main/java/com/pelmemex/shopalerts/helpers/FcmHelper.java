package com.pelmemex.shopalerts.helpers;

import android.content.Context;
import android.content.Intent;

import com.pelmemex.shopalerts.models.CheckFcmResponse;
import com.pelmemex.shopalerts.models.User;
import com.pelmemex.shopalerts.networking.C2DMReceiver;
import com.pelmemex.shopalerts.networking.RetrofitClient;
import com.pelmemex.shopalerts.networking.ShopularApi;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The push token and push messages of Firebase Cloud Messaging.
 */
public class FcmHelper {
    private static final String PREF_FCM_REG_ID = "fcm_reg_id";

    /**
     * Keeps the token and sends it to the server for the current user.
     */
    public static void updateToken(Context context, String token) {
        // commit writes synchronously, so the token is kept even if the request below never
        // completes.
        Utils.sharedPrefs().edit().putString(PREF_FCM_REG_ID, token).commit();
        // The result is ignored; checkToken sends the kept token again when the server holds
        // another one or none.
        RetrofitClient.create(ShopularApi.class).setFcmRegId(User.sharedUser().getUserId(), token, false).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    /**
     * Sends the kept token again, as a re-registration, when the server holds another one or none.
     */
    public static void checkToken(Context context, final FcmTokenCallback callback) {
        // Read once, before the request, so the check and the resend use the same user and token.
        final String userId = User.sharedUser().getUserId();
        final String token = Utils.sharedPrefs().getString(PREF_FCM_REG_ID, null);
        final ShopularApi api = RetrofitClient.create(ShopularApi.class);
        api.checkFcmRegistration(userId, new HashMap<String, String>()).enqueue(new Callback<CheckFcmResponse>() {
            @Override
            public void onResponse(Call<CheckFcmResponse> call, Response<CheckFcmResponse> response) {
                // Nothing is sent when no token is kept or the check fails. Every path calls the
                // callback exactly once.
                if (response.isSuccessful() && token != null && !token.equals(response.body().fcmRegId)) {
                    api.setFcmRegId(userId, token, true).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(Call<Void> call, Response<Void> response) {
                            callback.onComplete();
                        }

                        @Override
                        public void onFailure(Call<Void> call, Throwable t) {
                            callback.onComplete();
                        }
                    });
                } else {
                    callback.onComplete();
                }
            }

            @Override
            public void onFailure(Call<CheckFcmResponse> call, Throwable t) {
                callback.onComplete();
            }
        });
    }

    /**
     * True for the messages of this app's server: those with a key that C2DMReceiver.handleMessage
     * acts on.
     */
    public static boolean isShopularMessage(Map<String, String> data) {
        return data.containsKey("m") || data.containsKey("t") || data.containsKey("w") || data.containsKey("server_base_uri");
    }

    /**
     * A data message carries the keys of a C2DM message, so it is handled as one.
     */
    public static void handleMessage(Context context, Map<String, String> data) {
        Intent intent = new Intent();
        // Each entry becomes a string extra under its own key, the form C2DMReceiver.handleMessage
        // reads.
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        C2DMReceiver.handleMessage(intent);
    }
}
