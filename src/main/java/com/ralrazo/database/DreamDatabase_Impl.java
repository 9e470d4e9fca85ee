/*
 * Implements the Room database behind DreamDatabase for two tables, dreams and category.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates the tables at schema version 1
 * and drops them on a destructive migration. When the database opens, the delegate stores the
 * handle and starts the invalidation tracker before running any registered callbacks.
 * onValidateSchema compares each table on disk with the expected columns and fails with an
 * Expected/Found message at the first mismatch. The two DAOs are created lazily, once per database
 * instance, and both work against this database.
 */
package com.ralrazo.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.calendar.dao.CategoryDao;
import app.calendar.dao.CategoryDaoImpl;
import app.calendar.dao.DreamDao;
import app.calendar.dao.DreamDaoImpl;

public final class DreamDatabase_Impl extends DreamDatabase {
  public volatile CategoryDao categoryDao;

  public volatile DreamDao dreamDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the delegate is the schema version. The two strings after it are the identity
    // hash and the legacy hash, which RoomOpenHelper compares with the hash recorded in
    // room_master_table to detect a stored schema that differs from this one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must match the TableInfo built in onValidateSchema;
        // changing one without the other makes validation fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dreams` (`id` INTEGER NOT NULL, `category1` INTEGER NOT NULL, `category2` INTEGER NOT NULL, `name` TEXT, `content` TEXT, `recommend` INTEGER NOT NULL, `sequence` INTEGER NOT NULL, `is_long` INTEGER NOT NULL, `dream_like_id` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` INTEGER NOT NULL, `name` TEXT, `parent` INTEGER NOT NULL, `namePy` TEXT, `sequence` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // With a fixed id, INSERT OR REPLACE overwrites the same single row instead of adding a
        // new row each time tables are created.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd654c56ee9804e399894e03eb5e2fa14')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped, and registered callbacks are then told that the
        // migration was destructive.
        _db.execSQL("DROP TABLE IF EXISTS `dreams`");
        _db.execSQL("DROP TABLE IF EXISTS `category`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the tracker set up before user callbacks run, so a callback
        // that queries through this database finds it ready.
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
        // Removes any full-text-search sync triggers before a migration; this schema declares no
        // shadow tables, so normally there is nothing to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column holds the name, SQL type, NOT NULL flag, primary key position (1 for id, 0
        // for every other column) and default value. For example, id INTEGER NOT NULL with PRIMARY
        // KEY(id) becomes ("id", "INTEGER", true, 1, null). The capacity of 9 equals the column
        // count.
        final HashMap<String, TableInfo.Column> _columnsDreams = new HashMap<String, TableInfo.Column>(9);
        _columnsDreams.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDreams.put("category1", new TableInfo.Column("category1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDreams.put("category2", new TableInfo.Column("category2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDreams.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDreams.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDreams.put("recommend", new TableInfo.Column("recommend", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDreams.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDreams.put("is_long", new TableInfo.Column("is_long", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDreams.put("dream_like_id", new TableInfo.Column("dream_like_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDreams = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDreams = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDreams = new TableInfo("dreams", _columnsDreams, _foreignKeysDreams, _indicesDreams);
        // TableInfo.read loads the real columns, foreign keys and indices from the open file, and
        // equals compares them with the expected set. An extra, missing or retyped column
        // therefore fails validation.
        final TableInfo _existingDreams = TableInfo.read(_db, "dreams");
        if (!_infoDreams.equals(_existingDreams)) {
          // A false result stops the open, and Room raises it as an error carrying this text,
          // which names the table and the entity class behind it.
          return new RoomOpenHelper.ValidationResult(false, "dreams(com.ralrazo.database.entity.DreamEntity).\n"
                  + " Expected:\n" + _infoDreams + "\n"
                  + " Found:\n" + _existingDreams);
        }
        final HashMap<String, TableInfo.Column> _columnsCategory = new HashMap<String, TableInfo.Column>(5);
        _columnsCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("parent", new TableInfo.Column("parent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("namePy", new TableInfo.Column("namePy", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCategory.put("sequence", new TableInfo.Column("sequence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategory = new TableInfo("category", _columnsCategory, _foreignKeysCategory, _indicesCategory);
        final TableInfo _existingCategory = TableInfo.read(_db, "category");
        if (!_infoCategory.equals(_existingCategory)) {
          return new RoomOpenHelper.ValidationResult(false, "category(com.ralrazo.database.entity.DreamCategoryEntity).\n"
                  + " Expected:\n" + _infoCategory + "\n"
                  + " Found:\n" + _existingCategory);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d654c56ee9804e399894e03eb5e2fa14", "590b6a599506acc0997a3ad1c704f613");
    // The helper uses the configured database name and sends its lifecycle through the
    // RoomOpenHelper above; the factory taken from the configuration chooses the SQLite
    // implementation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views, so change
    // notifications cover only the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "dreams","category");
  }

  @Override
  public void clearAllTables() {
    // Calls on the main thread are refused. Both deletes run in one transaction, so either both
    // tables are emptied or neither is.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `dreams`");
      _db.execSQL("DELETE FROM `category`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Because they sit in finally, the checkpoint and VACUUM run even when the deletes failed. A
      // FULL checkpoint copies write-ahead-log pages into the main file, and VACUUM then shrinks
      // that file. VACUUM cannot run inside a transaction, so it is skipped while a caller still
      // holds an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DreamDao getDreamDao() {
    // Double-checked locking on a volatile field. The unlocked read serves the common case, and
    // the second check under the lock keeps two threads from each creating a DreamDaoImpl.
    if (dreamDao != null) {
      return dreamDao;
    } else {
      synchronized(this) {
        if(dreamDao == null) {
          dreamDao = new DreamDaoImpl(this);
        }
        return dreamDao;
      }
    }
  }

  @Override
  public CategoryDao getDreamCategoryDao() {
    // Same lazy, locked creation as getDreamDao, using its own field.
    if (categoryDao != null) {
      return categoryDao;
    } else {
      synchronized(this) {
        if(categoryDao == null) {
          categoryDao = new CategoryDaoImpl(this);
        }
        return categoryDao;
      }
    }
  }
}
