/*
 * Maps AdEvent objects to and from rows of the AdEvent table through Room's statement adapters and
 * one shared cursor reader. The constructor builds three adapters, and Room runs their SQL and
 * bind callbacks once per entity. Insert and update share bindAll, so parameters 1 to 16 follow
 * the same column order in both statements. Each write runs in its own transaction that is marked
 * successful only after the adapter returns, so a throw rolls the whole call back. Reads go
 * through query, which turns each cursor row into a new AdEvent.
 */
package report.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sdk.adsdk.database.report.AdEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the AdEvent table, written as Room's compiler writes one. An id of 0 gets a new row
 * id; deletes and updates go by id.
 */
public final class AdEventDao_Impl implements AdEventDao {
  private final RoomDatabase database;
  private final EntityInsertionAdapter<AdEvent> insertionAdapter;
  private final EntityDeletionOrUpdateAdapter<AdEvent> deletionAdapter;
  private final EntityDeletionOrUpdateAdapter<AdEvent> updateAdapter;

  public AdEventDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<AdEvent>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means a nonzero id that already has a row overwrites that row instead of
        // failing. The sixteen placeholders line up with bindAll's indices 1 to 16.
        return "INSERT OR REPLACE INTO `AdEvent` (`id`,`eventType`,`adSource`,`adRuleId`,`adPos`,`eventTime`,`invokeUniqueId`,`extra`,`appId`,`adId`,`appVerName`,`appVerCode`,`sdkVerName`,`sdkVerCode`,`channel`,`reported`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AdEvent value) {
        bindAll(statement, value);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AdEvent>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `AdEvent` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AdEvent value) {
        // Only the id is bound, so an AdEvent with nothing but its id set is enough to delete its
        // row.
        statement.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<AdEvent>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw. The throw leaves updateEvents before
        // setTransactionSuccessful, so earlier updates from the same list roll back too.
        return "UPDATE OR ABORT `AdEvent` SET `id` = ?,`eventType` = ?,`adSource` = ?,`adRuleId` = ?,`adPos` = ?,`eventTime` = ?,`invokeUniqueId` = ?,`extra` = ?,`appId` = ?,`adId` = ?,`appVerName` = ?,`appVerCode` = ?,`sdkVerName` = ?,`sdkVerCode` = ?,`channel` = ?,`reported` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AdEvent value) {
        bindAll(statement, value);
        // Index 17 is the WHERE clause, so the row is found by the event's current id. Index 1
        // writes that same id back.
        statement.bindLong(17, value.getId());
      }
    };
  }

  /**
   * These indices must match the column order of both the insert and the update SQL. Adding a
   * column means changing both queries, this method and query. reported is stored as 1 or 0, and
   * query reads it back with != 0.
   */
  private static void bindAll(SupportSQLiteStatement statement, AdEvent value) {
    statement.bindLong(1, value.getId());
    statement.bindLong(2, value.getEventType());
    statement.bindLong(3, value.getAdSource());
    statement.bindLong(4, value.getAdRuleId());
    statement.bindLong(5, value.getAdPos());
    statement.bindLong(6, value.getEventTime());
    bindText(statement, 7, value.getInvokeUniqueId());
    bindText(statement, 8, value.getExtra());
    bindText(statement, 9, value.getAppId());
    bindText(statement, 10, value.getAdId());
    bindText(statement, 11, value.getAppVerName());
    statement.bindLong(12, value.getAppVerCode());
    bindText(statement, 13, value.getSdkVerName());
    statement.bindLong(14, value.getSdkVerCode());
    bindText(statement, 15, value.getChannel());
    statement.bindLong(16, value.getReported() ? 1 : 0);
  }

  /**
   * A null field becomes SQL NULL, and query's isNull checks turn it back into null.
   */
  private static void bindText(SupportSQLiteStatement statement, int index, String text) {
    if (text == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, text);
    }
  }

  @Override
  public long insertEvent(AdEvent adEvent) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns the row id that SQLite used. For an event given id 0, that is the newly assigned
      // id.
      long _result = insertionAdapter.insertAndReturnId(adEvent);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteEvents(List<AdEvent> adEventList) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs the delete once per element. An id with no row changes nothing and throws nothing. An
      // empty list commits an empty transaction.
      deletionAdapter.handleMultiple(adEventList);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public int updateEvents(List<AdEvent> adEventList) {
    database.assertNotSuspendingTransaction();
    int _total = 0;
    database.beginTransaction();
    try {
      // The count is the number of rows changed, summed over the list. For example, three events
      // of which one has no matching row give 2.
      _total += updateAdapter.handleMultiple(adEventList);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List<AdEvent> getUnreportedEvents() {
    // Matches the 0 that bindAll stores for reported == false. Updating an event with reported set
    // to true takes it out of this result.
    return query("SELECT * FROM AdEvent WHERE reported = 0");
  }

  @Override
  public List<AdEvent> getAllEvents() {
    return query("SELECT * FROM AdEvent");
  }

  private List<AdEvent> query(String sql) {
    // The statement comes from Room's shared pool and has no bound arguments. The finally block
    // releases it even if reading throws.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 0);
    database.assertNotSuspendingTransaction();
    // With false and a null cancellation signal, the cursor is neither copied nor cancellable.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Throws when SELECT * lacks a column, that is, when the table's schema and this mapping
      // differ.
      final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _eventType = CursorUtil.getColumnIndexOrThrow(_cursor, "eventType");
      final int _adSource = CursorUtil.getColumnIndexOrThrow(_cursor, "adSource");
      final int _adRuleId = CursorUtil.getColumnIndexOrThrow(_cursor, "adRuleId");
      final int _adPos = CursorUtil.getColumnIndexOrThrow(_cursor, "adPos");
      final int _eventTime = CursorUtil.getColumnIndexOrThrow(_cursor, "eventTime");
      final int _invokeUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "invokeUniqueId");
      final int _extra = CursorUtil.getColumnIndexOrThrow(_cursor, "extra");
      final int _appId = CursorUtil.getColumnIndexOrThrow(_cursor, "appId");
      final int _adId = CursorUtil.getColumnIndexOrThrow(_cursor, "adId");
      final int _appVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "appVerName");
      final int _appVerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "appVerCode");
      final int _sdkVerName = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVerName");
      final int _sdkVerCode = CursorUtil.getColumnIndexOrThrow(_cursor, "sdkVerCode");
      final int _channel = CursorUtil.getColumnIndexOrThrow(_cursor, "channel");
      final int _reported = CursorUtil.getColumnIndexOrThrow(_cursor, "reported");
      // The row count sizes the list up front. A table with no rows gives an empty list, never
      // null.
      final List<AdEvent> _result = new ArrayList<>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final AdEvent _item = new AdEvent();
        _item.setId(_cursor.getInt(_id));
        _item.setEventType(_cursor.getInt(_eventType));
        _item.setAdSource(_cursor.getInt(_adSource));
        _item.setAdRuleId(_cursor.getInt(_adRuleId));
        _item.setAdPos(_cursor.getInt(_adPos));
        _item.setEventTime(_cursor.getLong(_eventTime));
        _item.setInvokeUniqueId(_cursor.isNull(_invokeUniqueId) ? null : _cursor.getString(_invokeUniqueId));
        _item.setExtra(_cursor.isNull(_extra) ? null : _cursor.getString(_extra));
        _item.setAppId(_cursor.isNull(_appId) ? null : _cursor.getString(_appId));
        _item.setAdId(_cursor.isNull(_adId) ? null : _cursor.getString(_adId));
        _item.setAppVerName(_cursor.isNull(_appVerName) ? null : _cursor.getString(_appVerName));
        _item.setAppVerCode(_cursor.getInt(_appVerCode));
        _item.setSdkVerName(_cursor.isNull(_sdkVerName) ? null : _cursor.getString(_sdkVerName));
        _item.setSdkVerCode(_cursor.getInt(_sdkVerCode));
        _item.setChannel(_cursor.isNull(_channel) ? null : _cursor.getString(_channel));
        // Any nonzero value counts as reported, matching the 1 that bindAll writes.
        _item.setReported(_cursor.getInt(_reported) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool. Both steps run even when
      // a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
