/*
 * Room's concrete database for the geofence table. On creation it builds the table and a metadata
 * row, and after a migration it checks the existing table against the expected columns. It also
 * ties invalidation tracking to that table. createOpenHelper wraps these schema callbacks in a
 * RoomOpenHelper and hands it to the configured SQLite helper factory. The DAO is built on first
 * request and then shared.
 */
package com.pelmemex.shopalerts.models;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.HashMap;
import java.util.HashSet;

public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked null check in geofenceDao sees a fully constructed instance.
   */
  private volatile GeofenceDao _geofenceDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate's argument is the schema version; RoomOpenHelper compares the two hash strings
    // after it with the identity stored in room_master_table when the database opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // regionId is the primary key, so one row per region id; every column rejects NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `geofence` (`regionId` TEXT NOT NULL, `longitude` REAL NOT NULL, `latitude` REAL NOT NULL, `radius` REAL NOT NULL, PRIMARY KEY(`regionId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity in one fixed row; INSERT OR REPLACE keeps that row single on
        // repeat runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"13f9e4e48131e75e08bfc41b38da7cc2\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `geofence`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before user callbacks run, so a callback
        // that queries sees a ready database.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The last Column argument is the primary-key position: 1 for regionId, 0 for the columns
        // outside the key.
        final HashMap<String, TableInfo.Column> _columnsGeofence = new HashMap<String, TableInfo.Column>(4);
        _columnsGeofence.put("regionId", new TableInfo.Column("regionId", "TEXT", true, 1));
        _columnsGeofence.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0));
        _columnsGeofence.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0));
        _columnsGeofence.put("radius", new TableInfo.Column("radius", "REAL", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGeofence = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGeofence = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGeofence = new TableInfo("geofence", _columnsGeofence, _foreignKeysGeofence, _indicesGeofence);
        final TableInfo _existingGeofence = TableInfo.read(_db, "geofence");
        // A migrated table whose columns, keys or indices differ fails here, with both
        // descriptions in the message, instead of opening with a mismatched schema.
        if (! _infoGeofence.equals(_existingGeofence)) {
          throw new IllegalStateException("Migration didn't properly handle geofence(com.pelmemex.shopalerts.models.GeofenceModel).\n"
                  + " Expected:\n" + _infoGeofence + "\n"
                  + " Found:\n" + _existingGeofence);
        }
      }
    }, "13f9e4e48131e75e08bfc41b38da7cc2", "31b459fab945c46bebdfa4e1c80f3d32");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread; endTransaction in finally rolls the delete back unless
    // setTransactionSuccessful was reached.
    super.assertNotMainThread();
    super.beginTransaction();
    try {
      super.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `geofence`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "geofence");
  }

  @Override
  public GeofenceDao geofenceDao() {
    // Double-checked locking: once built, the fast path skips the lock; the second check inside
    // synchronized stops two threads each creating a GeofenceDaoImpl.
    if (_geofenceDao != null) {
      return _geofenceDao;
    } else {
      synchronized(this) {
        if(_geofenceDao == null) {
          _geofenceDao = new GeofenceDaoImpl(this);
        }
        return _geofenceDao;
      }
    }
  }
}
