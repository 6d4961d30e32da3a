package com.pelmemex.shopalerts.models;

import com.google.gson.annotations.SerializedName;

/**
 * A row of the geofence table, as get_geofences sends it: a circle of radius metres.
 */
public class GeofenceModel {
  @SerializedName("region_id")
  public String regionId;
  @SerializedName("lng")
  public double longitude;
  @SerializedName("lat")
  public double latitude;
  /**
   * Metres; cast to float when the fence is built.
   */
  public double radius;
}
