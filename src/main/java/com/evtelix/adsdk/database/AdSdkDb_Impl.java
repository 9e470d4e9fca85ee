/*
 * Builds the SQLite open helper for a Room database with two tables, AdEvent and AdPrivateRecord,
 * and hands out the DAOs that use it. The helper's delegate creates both tables on a fresh file
 * and drops them on destructive migration. It also validates the live schema against the expected
 * columns, returning an Expected/Found message on mismatch. The InvalidationTracker watches the
 * same two tables, and clearAllTables empties them in one transaction. reportDao and
 * interstitialDao each build their DAO at most once per instance.
 */
package com.evtelix.adsdk.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evtelix.adsdk.database.interstitial.InterstitialDao;
import com.evtelix.adsdk.database.interstitial.InterstitialDao_Impl;
import com.evtelix.adsdk.database.report.ReportDao;
import com.evtelix.adsdk.database.report.ReportDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AdSdkDb_Impl extends AdSdkDb {
  /**
   * Volatile so that the unlocked null check in reportDao sees an instance fully built by another
   * thread.
   */
  private volatile ReportDao _reportDao;

  /**
   * Volatile for the same reason, read by interstitialDao.
   */
  private volatile  InterstitialDao _interstitialDao;

  @Override
  protected SupportSQLiteOpenHelper a(DatabaseConfiguration configuration) {
    // Schema version 1; the first hash string is the same identity hash written into
    // room_master_table when the database is created.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS keeps a rerun on an existing file from failing; AdEvent's id is assigned
        // by AUTOINCREMENT, while AdPrivateRecord's id must be supplied on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `invokeUniqueId` TEXT, `appId` TEXT, `adPos` INTEGER NOT NULL, `adRuleId` INTEGER NOT NULL, `adSource` INTEGER NOT NULL, `adId` TEXT, `eventType` INTEGER NOT NULL, `eventTime` INTEGER NOT NULL, `extra` TEXT, `reported` INTEGER NOT NULL, `appVerName` TEXT, `appVerCode` INTEGER NOT NULL, `sdkVerName` TEXT, `sdkVerCode` INTEGER NOT NULL, `channel` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdPrivateRecord` (`id` INTEGER NOT NULL, `showTimes` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // room_master_table holds one row with id 42; INSERT OR REPLACE overwrites that row, so
        // repeated runs leave a single hash.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '0f2abf8e6dc48961faa243893d570033')");
      }

      @Override
      public void b(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped, then each entry of h receives
        // onDestructiveMigration; a null h skips the notifications.
        _db.execSQL("DROP TABLE IF EXISTS `AdEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `AdPrivateRecord`");
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void c(SupportSQLiteDatabase _db) {
        // Each entry of h receives onCreate; a null h is skipped.
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void d(SupportSQLiteDatabase _db) {
        // The open database is stored in field a before a(_db) runs and before each entry of h
        // receives onOpen.
        AdSdkDb_Impl.this.a = _db;
        AdSdkDb_Impl.this.a(_db);
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void e(SupportSQLiteDatabase _db) {
      }

      @Override
      public void f(SupportSQLiteDatabase _db) {
        // Drops any FTS sync triggers that DBUtil finds in the database.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(SupportSQLiteDatabase _db) {
        // Expected AdEvent schema, sized for its 16 columns: in each Column, the boolean is NOT
        // NULL and the number is the primary-key position, 1 for id and 0 for the rest, matching
        // the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsAdEvent = new HashMap<String, TableInfo.Column>(16);
        _columnsAdEvent.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("invokeUniqueId", new TableInfo.Column("invokeUniqueId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("appId", new TableInfo.Column("appId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("adPos", new TableInfo.Column("adPos", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("adRuleId", new TableInfo.Column("adRuleId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("adSource", new TableInfo.Column("adSource", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("adId", new TableInfo.Column("adId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("eventType", new TableInfo.Column("eventType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("eventTime", new TableInfo.Column("eventTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("extra", new TableInfo.Column("extra", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("reported", new TableInfo.Column("reported", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("appVerName", new TableInfo.Column("appVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("appVerCode", new TableInfo.Column("appVerCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("sdkVerName", new TableInfo.Column("sdkVerName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("sdkVerCode", new TableInfo.Column("sdkVerCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdEvent.put("channel", new TableInfo.Column("channel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdEvent = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdEvent = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdEvent = new TableInfo("AdEvent", _columnsAdEvent, _foreignKeysAdEvent, _indicesAdEvent);
        // Any difference in columns, types, nullability, key position, foreign keys or indices
        // returns an invalid result with both schemas in the message, and AdPrivateRecord is then
        // not checked.
        final TableInfo _existingAdEvent = TableInfo.read(_db, "AdEvent");
        if (! _infoAdEvent.equals(_existingAdEvent)) {
          return new RoomOpenHelper.ValidationResult(false, "AdEvent(com.evtelix.adsdk.database.report.AdEvent).\n"
                  + " Expected:\n" + _infoAdEvent + "\n"
                  + " Found:\n" + _existingAdEvent);
        }
        // Same check for AdPrivateRecord: three NOT NULL integer columns with id as the only key
        // column.
        final HashMap<String, TableInfo.Column> _columnsAdPrivateRecord = new HashMap<String, TableInfo.Column>(3);
        _columnsAdPrivateRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdPrivateRecord.put("showTimes", new TableInfo.Column("showTimes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAdPrivateRecord.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAdPrivateRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAdPrivateRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAdPrivateRecord = new TableInfo("AdPrivateRecord", _columnsAdPrivateRecord, _foreignKeysAdPrivateRecord, _indicesAdPrivateRecord);
        final TableInfo _existingAdPrivateRecord = TableInfo.read(_db, "AdPrivateRecord");
        if (! _infoAdPrivateRecord.equals(_existingAdPrivateRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "AdPrivateRecord(com.evtelix.adsdk.database.interstitial.AdPrivateRecord).\n"
                  + " Expected:\n" + _infoAdPrivateRecord + "\n"
                  + " Found:\n" + _existingAdPrivateRecord);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "0f2abf8e6dc48961faa243893d570033", "abc7cab84fba8c2a3bcea085cc82ffee");
    // The helper is created by the configuration's factory under the configured database name,
    // with the RoomOpenHelper above as its callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker a() {
    // There are no shadow tables or views, so both maps are empty and only the two entity tables
    // are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AdEvent","AdPrivateRecord");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs run in one transaction, so they commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AdEvent`");
      _db.execSQL("DELETE FROM `AdPrivateRecord`");
      super.setTransactionSuccessful();
    } finally {
      // The checkpoint and VACUUM run in finally even if a DELETE threw; VACUUM is skipped while
      // an outer transaction is still open, since SQLite rejects VACUUM inside a transaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ReportDao reportDao() {
    // Double-checked locking: the fast path avoids the lock once the DAO exists, and the second
    // check under the lock stops two threads from each building one.
    if (_reportDao != null) {
      return _reportDao;
    } else {
      synchronized(this) {
        if(_reportDao == null) {
          _reportDao = new ReportDao_Impl(this);
        }
        return _reportDao;
      }
    }
  }

  @Override
  public InterstitialDao interstitialDao() {
    // Same pattern as reportDao.
    if (_interstitialDao != null) {
      return _interstitialDao;
    } else {
      synchronized(this) {
        if(_interstitialDao == null) {
          _interstitialDao = new InterstitialDao_Impl(this);
        }
        return _interstitialDao;
      }
    }
  }
}
