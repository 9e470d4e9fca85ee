/*
 * Stores and reads AdPrivateRecord rows with an id, a show count and a timestamp through Room.
 * insert writes one record inside a transaction and replaces any row that has the same id.
 * findById reads the first match back into a new object, or returns null when there is none.
 */
package app.ads.storage;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.sdk.adsdk.database.interstitial.AdPrivateRecord;

/**
 * Room DAO for the AdPrivateRecord table, written as Room's compiler writes one.
 */
public final class AdPrivateRecordDao_Impl implements AdPrivateRecordDao {
  private final RoomDatabase database;
  private final EntityInsertionAdapter<AdPrivateRecord> insertionAdapter;

  public AdPrivateRecordDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<AdPrivateRecord>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE means inserting a record with an existing id overwrites that row, so there is
        // at most one row per id.
        return "INSERT OR REPLACE INTO `AdPrivateRecord` (`id`,`showTimes`,`timestamp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, AdPrivateRecord value) {
        statement.bindLong(1, value.getId());
        statement.bindLong(2, value.getShowTimes());
        statement.bindLong(3, value.getTimestamp());
      }
    };
  }

  @Override
  public void insert(AdPrivateRecord adPrivateRecord) {
    // Room's guard against running this blocking call inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    // Ending the transaction in finally rolls the insert back when it throws, because
    // setTransactionSuccessful is then never reached.
    try {
      insertionAdapter.insert(adPrivateRecord);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public AdPrivateRecord findById(int id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM AdPrivateRecord WHERE id=?", 1);
    _statement.bindLong(1, id);
    database.assertNotSuspendingTransaction();
    // The query runs without a cancellation signal and without copying the cursor.
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // An id with no row gives null rather than an empty record.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final AdPrivateRecord _item = new AdPrivateRecord();
      _item.setId(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "id")));
      _item.setShowTimes(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "showTimes")));
      _item.setTimestamp(_cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp")));
      return _item;
    } finally {
      // Closing the cursor and returning the statement to Room's pool happen in finally, so both
      // happen even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
