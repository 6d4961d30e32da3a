package com.pelmemex.shopalerts.models;

import java.util.List;

/**
 * Answer of get_geofences: the fences to watch around the location sent.
 */
public class GeofencesResponse {
  /**
   * GeofenceManager.start stores and registers the list as a whole.
   */
  public List<GeofenceModel> geofences;
}
