/*
 * Maps festival_detail rows to FestivalDetailEntity objects through Room. The constructor builds
 * one insert adapter and one reusable delete statement, and each public method runs against the
 * shared RoomDatabase. insertAll and deleteAll each write inside their own transaction.
 * findByFestivalId and getAll run a SELECT, look up columns by name and copy each row into a fresh
 * entity. Every method first asserts it is not inside a suspending transaction, and releases its
 * statement or cursor in a finally block so pooled objects are returned even when a query throws.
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

import com.ralrazo.database.entity.FestivalDetailEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FestivalDetailDaoImpl implements FestivalDetailDao {
    public final RoomDatabase database;
    /**
     * Turns each entity into one INSERT OR REPLACE; the adapter compiles the statement once and
     * rebinds it for every entity in the list.
     */
    public final EntityInsertionAdapter<FestivalDetailEntity> insertionAdapter;
    public final SharedSQLiteStatement deleteAllStatement;

    public FestivalDetailDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<FestivalDetailEntity>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means a row whose key clashes with an existing row overwrites it
                // instead of raising a constraint error, so importing the same festival again
                // updates it.
                return "INSERT OR REPLACE INTO `festival_detail` (`festivalId`,`name`,`showDate`,`detailJsonStr`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FestivalDetailEntity value) {
                // Placeholder indexes are 1-based and follow the column order in the query above:
                // festivalId, name, showDate, detailJsonStr.
                statement.bindLong(1, value.getFestivalId());
                // Nullable strings are bound as SQL NULL explicitly rather than passed to
                // bindString; the read methods map NULL back to null.
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                if (value.getShowDate() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getShowDate());
                }
                if (value.getDetailJsonStr() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, value.getDetailJsonStr());
                }
            }
        };
        // A shared statement: acquire hands out the compiled statement and release returns it, so
        // the two calls must always be paired.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM festival_detail";
            }
        };
    }

    @Override
    public void insertAll(final List<FestivalDetailEntity> details) {
        this.database.assertNotSuspendingTransaction();
        // One transaction around the whole list makes the batch all-or-nothing: if any insert
        // throws, setTransactionSuccessful is skipped and endTransaction rolls back every row.
        this.database.beginTransaction();
        try {
            this.insertionAdapter.insert(details);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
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
            // Released only after endTransaction, so the statement is handed out again only once
            // the transaction that used it has ended.
            this.deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public FestivalDetailEntity findByFestivalId(int festivalId) {
        FestivalDetailEntity festivalDetailEntity;
        // The second argument is the number of bind arguments; the query object comes from a pool
        // and goes back through release in the finally block.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM festival_detail WHERE festivalId = ?", 1);
        _statement.bindLong(1, festivalId);
        this.database.assertNotSuspendingTransaction();
        // Runs with no cancellation signal and without copying the cursor, so the cursor stays
        // open until the finally block closes it.
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Indexes are looked up by column name, so the mapping does not depend on the column
            // order of SELECT *; a missing column throws here.
            int _cursorIndexOfFestivalId = CursorUtil.getColumnIndexOrThrow(_cursor, "festivalId");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfShowDate = CursorUtil.getColumnIndexOrThrow(_cursor, "showDate");
            int _cursorIndexOfDetailJsonStr = CursorUtil.getColumnIndexOrThrow(_cursor, "detailJsonStr");
            // Only the first matching row is read; with no match the method returns null rather
            // than an empty entity.
            if (_cursor.moveToFirst()) {
                festivalDetailEntity = new FestivalDetailEntity();
                festivalDetailEntity.setFestivalId(_cursor.getInt(_cursorIndexOfFestivalId));
                festivalDetailEntity.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                festivalDetailEntity.setShowDate(_cursor.isNull(_cursorIndexOfShowDate) ? null : _cursor.getString(_cursorIndexOfShowDate));
                festivalDetailEntity.setDetailJsonStr(_cursor.isNull(_cursorIndexOfDetailJsonStr) ? null : _cursor.getString(_cursorIndexOfDetailJsonStr));
            } else {
                festivalDetailEntity = null;
            }
            return festivalDetailEntity;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<FestivalDetailEntity> getAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM festival_detail", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _cursorIndexOfFestivalId = CursorUtil.getColumnIndexOrThrow(_cursor, "festivalId");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfShowDate = CursorUtil.getColumnIndexOrThrow(_cursor, "showDate");
            int _cursorIndexOfDetailJsonStr = CursorUtil.getColumnIndexOrThrow(_cursor, "detailJsonStr");
            // Presized to the row count; on an empty table the loop never runs and an empty list,
            // not null, is returned.
            List<FestivalDetailEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                FestivalDetailEntity _item = new FestivalDetailEntity();
                _item.setFestivalId(_cursor.getInt(_cursorIndexOfFestivalId));
                _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
                _item.setShowDate(_cursor.isNull(_cursorIndexOfShowDate) ? null : _cursor.getString(_cursorIndexOfShowDate));
                _item.setDetailJsonStr(_cursor.isNull(_cursorIndexOfDetailJsonStr) ? null : _cursor.getString(_cursorIndexOfDetailJsonStr));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Empty because every column maps directly to an int or a String, so no type converters are
     * needed.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
