/*
 * Gives Room the open helper, invalidation tracker and DAOs for the ad SDK's database.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates, drops and opens the two tables
 * and checks the stored identity hash. The tracker watches the same two tables. Each DAO is
 * created on first use and reused after that, and clearAllTables empties both tables in one
 * transaction.
 */
package com.sdk.adsdk.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

import app.ads.storage.AdPrivateRecordDao;
import app.ads.storage.AdPrivateRecordDao_Impl;
import report.db.AdEventDao;
import report.db.AdEventDao_Impl;

/**
 * Room database over the AdEvent and AdPrivateRecord tables at schema version 1, written as Room's
 * compiler writes one (Room.databaseBuilder loads it by this name). The tables hold the columns of
 * the two entities.
 */
public final class AdSdkDb_Impl extends AdSdkDb {
  /**
   * Stored in room_master_table on create and compared by RoomOpenHelper on each open, so a
   * database written with a different schema is not accepted as this one.
   */
  private static final String IDENTITY_HASH = "5b0e7d61c2a94f0f8d3e6a1b7c9d2e40";

  private volatile AdEventDao adEventDao;

  private volatile AdPrivateRecordDao adPrivateRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is the schema version that RoomOpenHelper compares with the file's version before
    // it creates or migrates.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AdEvent ids come from SQLite's AUTOINCREMENT. AdPrivateRecord's id is a plain NOT NULL
        // primary key, so each insert must supply it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventType` INTEGER NOT NULL, `adSource` INTEGER NOT NULL, `adRuleId` INTEGER NOT NULL, `adPos` INTEGER NOT NULL, `eventTime` INTEGER NOT NULL, `invokeUniqueId` TEXT, `extra` TEXT, `appId` TEXT, `adId` TEXT, `appVerName` TEXT, `appVerCode` INTEGER NOT NULL, `sdkVerName` TEXT, `sdkVerCode` INTEGER NOT NULL, `channel` TEXT, `reported` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AdPrivateRecord` (`id` INTEGER NOT NULL, `showTimes` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // Room's master table keeps a single row, id 42, whose identity_hash the open helper reads
        // back.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; the master table is left for Room to rewrite.
        _db.execSQL("DROP TABLE IF EXISTS `AdEvent`");
        _db.execSQL("DROP TABLE IF EXISTS `AdPrivateRecord`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The opened database is stored in the base class before the tracker is set up on it and
        // before the registered callbacks run, so those callbacks can use it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    // The file name comes from Room's configuration; with a null name, the SupportSQLite helper
    // opens an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no views and no shadow tables, so both maps are empty and only AdEvent and
    // AdPrivateRecord are watched.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0),
        "AdEvent", "AdPrivateRecord");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AdEvent`");
      _db.execSQL("DELETE FROM `AdPrivateRecord`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction, a full WAL checkpoint writes the changes into the main file and
      // VACUUM then shrinks it. VACUUM is skipped inside an outer transaction, where SQLite
      // refuses it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AdEventDao adEventDao() {
    // The volatile field lets later calls skip the lock, and the second check inside the lock
    // keeps two threads from both creating a DAO.
    if (adEventDao == null) {
      synchronized (this) {
        if (adEventDao == null) {
          adEventDao = new AdEventDao_Impl(this);
        }
      }
    }
    return adEventDao;
  }

  @Override
  public AdPrivateRecordDao adPrivateRecordDao() {
    // Same lazy, locked creation as adEventDao.
    if (adPrivateRecordDao == null) {
      synchronized (this) {
        if (adPrivateRecordDao == null) {
          adPrivateRecordDao = new AdPrivateRecordDao_Impl(this);
        }
      }
    }
    return adPrivateRecordDao;
  }
}
