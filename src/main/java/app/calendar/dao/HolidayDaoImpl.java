/*
 * Stores and reads holiday rows (id, year, month, day, status) through Room on the shared
 * RoomDatabase. insertAll writes a whole list in one transaction. deleteByYear and deleteAll reuse
 * compiled DELETE statements. getAll rebuilds every row as a HolidayEntity through its
 * constructor. Each method asserts it is not in a suspending transaction and releases its
 * statement or cursor in a finally block.
 */
package app.calendar.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrazo.database.entity.HolidayEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class HolidayDaoImpl implements HolidayDao {
    public final RoomDatabase database;
    public final EntityInsertionAdapter<HolidayEntity> insertionAdapter;
    public final SharedSQLiteStatement deleteByYearStatement;
    public final SharedSQLiteStatement deleteAllStatement;

    public HolidayDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<HolidayEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh key: an entity
                // with id 0 gets a new id, while one with id 7 is stored as 7. OR ABORT makes a
                // key clash throw instead of overwriting the row.
                return "INSERT OR ABORT INTO `holiday` (`id`,`year`,`month`,`day`,`status`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, HolidayEntity value) {
                // All five values are primitives, so no null checks are needed; the bind order
                // matches the column list above.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getYear());
                statement.bindLong(3, value.getMonth());
                statement.bindLong(4, value.getDay());
                statement.bindLong(5, value.getStatus());
            }
        };
        this.deleteByYearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM holiday WHERE year = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM holiday";
            }
        };
    }

    @Override
    public void insertAll(final List<HolidayEntity> holidays) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // If any row aborts, the exception skips setTransactionSuccessful and endTransaction
            // rolls back the whole batch.
            this.insertionAdapter.insert(holidays);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<HolidayEntity> getAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM holiday", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
            int _cursorIndexOfMonth = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
            int _cursorIndexOfDay = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            // Presized to the row count; an empty table gives an empty list, not null.
            List<HolidayEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // The constructor is called with the arguments in the order id, year, month, day,
                // status, so this call must change together with that constructor.
                HolidayEntity _item = new HolidayEntity(_cursor.getInt(_cursorIndexOfId), _cursor.getInt(_cursorIndexOfYear), _cursor.getInt(_cursorIndexOfMonth), _cursor.getInt(_cursorIndexOfDay), _cursor.getInt(_cursorIndexOfStatus));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByYear(int year) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteByYearStatement.acquire();
        // The year is bound before the transaction starts; index 1 is the only placeholder in the
        // WHERE clause.
        _stmt.bindLong(1, year);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Released after endTransaction, so the pooled statement, with its year still bound,
            // goes back only once the delete has finished.
            this.deleteByYearStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(_stmt);
        }
    }

    /**
     * No converters are needed because every column is an int.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
