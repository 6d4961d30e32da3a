package com.pelmemex.shopalerts.models;

import java.util.List;

/**
 * The geofences kept in the Room database.
 */
public interface GeofenceDao {
  List<GeofenceModel> getAll();

  /**
   * GeofenceManager calls deleteAll first, so the table holds one answer at a time.
   */
  void insertAll(List<GeofenceModel> geofences);

  void deleteAll();
}
