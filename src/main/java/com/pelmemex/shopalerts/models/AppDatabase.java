/*
 * Provides one process-wide Room database, built on the first getInstance call from the
 * application context, whose geofenceDao reads and writes the geofence table.
 */
package com.pelmemex.shopalerts.models;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import com.pelmemex.shopalerts.core.MainApplication;

/**
 * The Room database that contains the Geofence table
 */
public abstract class AppDatabase extends RoomDatabase {

  /**
   * The holder class, and so INSTANCE, is initialized only on first access, and the JVM's
   * class-init locking builds it exactly once.
   */
  private static class AppDatabaseHolder {
    private static final AppDatabase INSTANCE = Room
        .databaseBuilder(MainApplication.getAppContext(), AppDatabase.class, "shopular-db")
        .allowMainThreadQueries()
        .build();
  }

  public static AppDatabase getInstance() {
    return AppDatabaseHolder.INSTANCE;
  }

  public abstract GeofenceDao geofenceDao();
}
