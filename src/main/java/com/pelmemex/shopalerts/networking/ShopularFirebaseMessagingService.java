package com.pelmemex.shopalerts.networking;

import android.util.Log;

import com.pelmemex.shopalerts.activities.DebugSettingsActivity;
import com.pelmemex.shopalerts.helpers.FcmHelper;
import com.pelmemex.shopalerts.helpers.Utils;
import com.pelmemex.shopalerts.models.User;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * A listener for push messages and token updates. Every message is first passed to the base
 * class; messages recognized by {@link FcmHelper#isShopularMessage(Map)} are then handled by
 * {@link FcmHelper#handleMessage(android.content.Context, Map)}.
 */
public class ShopularFirebaseMessagingService extends FirebaseMessagingService {
  /**
   * The base class is called first so it also sees the new token.
   */
  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
    Log.v("ShopFirebaseMService", "Received new token");
    FcmHelper.updateToken(this, token);
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // The base class sees every message before filtering, including ones not handled here.
    super.onMessageReceived(remoteMessage);
    Map<String, String> data = remoteMessage.getData();
    if (!FcmHelper.isShopularMessage(data)) {
      return; // ignore messages not for us
    }
    // In debug mode a message with server_base_uri only changes the server address and is not
    // handled further.
    if (Utils.isDebugBuild()) {
      String baseUri = data.get("server_base_uri");
      if (baseUri != null) {
        DebugSettingsActivity.setServerBaseUri(baseUri);
        return;
      }
    }
    String userId = data.get("u");
    // Messages without "u" are handled for anyone; those with a different user ID are dropped.
    if (userId != null && !userId.equals(User.sharedUser().getUserId())) {
      return; // don't handle messages not for logged in user
    }

    FcmHelper.handleMessage(this, data);
  }
}
