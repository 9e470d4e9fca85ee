/*
 * Creates and opens the calendar database's SQLite file through RoomOpenHelper at version 2. On
 * first creation it builds the four tables and stamps room_master_table with the identity hash. On
 * open it hands the database to the invalidation tracker and the registered callbacks.
 * clearAllTables empties all four tables in one transaction and then compacts the file. Each DAO
 * getter creates its Impl lazily and at most once per database instance, using double-checked
 * locking on the volatile fields.
 */
package com.ralrazo.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

import app.calendar.dao.AdCornerDao;
import app.calendar.dao.AdCornerDaoImpl;
import app.calendar.dao.FestivalDao;
import app.calendar.dao.FestivalDaoImpl;
import app.calendar.dao.FestivalDetailDao;
import app.calendar.dao.FestivalDetailDaoImpl;
import app.calendar.dao.HolidayDao;
import app.calendar.dao.HolidayDaoImpl;

/**
 * Room database over the festival, festival_detail, holiday and ad_corner tables at schema
 * version 2, written as Room's compiler writes one (Room.databaseBuilder loads it by this name).
 * The tables match the entities' columns and the 1 to 2 migration of CalendarDatabase.
 */
public final class CalendarDatabase_Impl extends CalendarDatabase {
  private static final String IDENTITY_HASH = "b679a43f4ffaf3b72766cb642a8917fe";

  /**
   * Volatile, so a DAO published inside the synchronized block is seen fully built by threads that
   * read it without the lock.
   */
  private volatile FestivalDao festivalDao;

  private volatile FestivalDetailDao festivalDetailDao;

  private volatile HolidayDao holidayDao;

  private volatile AdCornerDao adCornerDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version. Opening a file stored at another version makes RoomOpenHelper
    // run the configured migrations.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // festivalId is the primary key without AUTOINCREMENT, so rows keep the ids supplied for
        // them.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `festival` (`festivalId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `shortName` TEXT, `dateType` INTEGER NOT NULL, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `startYear` INTEGER NOT NULL, `endYear` INTEGER NOT NULL, `priority` INTEGER NOT NULL, PRIMARY KEY(`festivalId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `festival_detail` (`festivalId` INTEGER NOT NULL, `name` TEXT, `showDate` TEXT, `detailJsonStr` TEXT, PRIMARY KEY(`festivalId`))");
        // holiday and ad_corner use AUTOINCREMENT ids, so an insert with id 0 gets the next id
        // from SQLite.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `holiday` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `year` INTEGER NOT NULL, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ad_corner` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `year` INTEGER NOT NULL, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `dateType` INTEGER NOT NULL, `name` TEXT, `urlType` INTEGER NOT NULL, `url` TEXT, `before` INTEGER NOT NULL, `after` INTEGER NOT NULL, `statisticEvent` TEXT)");
        // Row 42 of room_master_table holds the identity hash, which RoomOpenHelper compares on
        // later opens with the hash passed below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // RoomOpenHelper calls this when it recreates the schema instead of migrating.
        // createAllTables then runs on the emptied file.
        _db.execSQL("DROP TABLE IF EXISTS `festival`");
        _db.execSQL("DROP TABLE IF EXISTS `festival_detail`");
        _db.execSQL("DROP TABLE IF EXISTS `holiday`");
        _db.execSQL("DROP TABLE IF EXISTS `ad_corner`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks stays null when the builder registered no callbacks, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the tracker is initialised, since the tracker works on the
        // open database.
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
        // Runs before any migration step, removing the sync triggers Room keeps for full-text
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The empty maps declare no shadow tables and no views, so the tracker watches just these four
    // table names.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0),
        "festival", "festival_detail", "holiday", "ad_corner");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four DELETEs commit together, or none of them do.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `festival`");
      _db.execSQL("DELETE FROM `festival_detail`");
      _db.execSQL("DELETE FROM `holiday`");
      _db.execSQL("DELETE FROM `ad_corner`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction, whether the deletes succeeded or not. The checkpoint moves
      // write-ahead log pages into the main file before it is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while one is still open on this
      // connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FestivalDao getFestivalDao() {
    // The first check avoids the lock once the DAO exists. The second, inside synchronized(this),
    // stops two threads from each creating one.
    if (festivalDao == null) {
      synchronized (this) {
        if (festivalDao == null) {
          festivalDao = new FestivalDaoImpl(this);
        }
      }
    }
    return festivalDao;
  }

  @Override
  public FestivalDetailDao getFestivalDetailDao() {
    if (festivalDetailDao == null) {
      synchronized (this) {
        if (festivalDetailDao == null) {
          festivalDetailDao = new FestivalDetailDaoImpl(this);
        }
      }
    }
    return festivalDetailDao;
  }

  @Override
  public HolidayDao getHolidayDao() {
    if (holidayDao == null) {
      synchronized (this) {
        if (holidayDao == null) {
          holidayDao = new HolidayDaoImpl(this);
        }
      }
    }
    return holidayDao;
  }

  @Override
  public AdCornerDao getAdCornerDao() {
    if (adCornerDao == null) {
      synchronized (this) {
        if (adCornerDao == null) {
          adCornerDao = new AdCornerDaoImpl(this);
        }
      }
    }
    return adCornerDao;
  }
}
