package com.pelmemex.shopalerts.models;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of check_fcm_registration: the push token the server holds for the user, or null.
 */
public class CheckFcmResponse {
  /**
   * FcmHelper.checkToken compares this with the kept token and resends the token on a mismatch or
   * null.
   */
  @SerializedName("fcm_reg_id")
  public String fcmRegId;
}
