/*
 * Implements GeofenceDao on the geofence table of the RoomDatabase passed in. getAll reads every
 * row into new GeofenceModel objects, insertAll writes a whole list in one transaction, and
 * deleteAll empties the table in another transaction. The insert and delete statements are built
 * once in the constructor and reused on each call.
 */
package com.pelmemex.shopalerts.models;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * GeofenceDao on the geofence table that AppDatabase_Impl creates.
 */
public class GeofenceDaoImpl implements GeofenceDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<GeofenceModel> __insertionAdapterOfGeofenceModel;
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public GeofenceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGeofenceModel = new EntityInsertionAdapter<GeofenceModel>(__db) {
      @Override
      public String createQuery() {
        // Placeholders are bound by position, so bind must follow this column order. With OR
        // REPLACE, a row that breaks a uniqueness constraint replaces the existing row instead of
        // failing the insert.
        return "INSERT OR REPLACE INTO `geofence`(`regionId`,`longitude`,`latitude`,`radius`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GeofenceModel value) {
        stmt.bindString(1, value.regionId);
        stmt.bindDouble(2, value.longitude);
        stmt.bindDouble(3, value.latitude);
        stmt.bindDouble(4, value.radius);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM geofence";
      }
    };
  }

  @Override
  public List<GeofenceModel> getAll() {
    // The query takes no arguments, hence 0 bind slots. Both the cursor and the pooled query are
    // released in finally, even when reading a row throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM geofence", 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<GeofenceModel> _result = new ArrayList<GeofenceModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GeofenceModel _item = new GeofenceModel();
        // Columns are found by name, so their order in the table does not matter. A missing column
        // throws instead of reading a wrong value.
        _item.regionId = _cursor.getString(_cursor.getColumnIndexOrThrow("regionId"));
        _item.longitude = _cursor.getDouble(_cursor.getColumnIndexOrThrow("longitude"));
        _item.latitude = _cursor.getDouble(_cursor.getColumnIndexOrThrow("latitude"));
        _item.radius = _cursor.getDouble(_cursor.getColumnIndexOrThrow("radius"));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertAll(List<GeofenceModel> geofences) {
    // Either every row of the list is stored or, if an insert throws, none is, because
    // setTransactionSuccessful is then skipped.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGeofenceModel.insert(geofences);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    // The shared statement is handed back only after the transaction ends, so the next deleteAll
    // can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
