/*
 * Keeps the calendar's corner badges in the ad_corner table, one row per badge. A badge holds its
 * date parts and date type, a name, a URL with its type, before and after values, and an event
 * name. insertAll writes a whole list in one transaction. deleteAll empties the table through a
 * statement compiled once and reused. getAll reads every row back into new entities.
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

import com.ralrazo.database.entity.AdCornerEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the ad_corner table, written as Room's compiler writes one. An id of 0 gets a new
 * row id.
 */
public final class AdCornerDaoImpl implements AdCornerDao {
    /**
     * The database runs every transaction and query; the insert adapter and delete statement are
     * built on it and reused for the life of this object.
     */
    public final RoomDatabase database;
    public final EntityInsertionAdapter<AdCornerEntity> insertionAdapter;
    public final SharedSQLiteStatement deleteAllStatement;

    public AdCornerDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AdCornerEntity>(database) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so SQLite assigns a new row id. For
                // example, two corners with id 0 become two new rows, while a corner with id 5
                // replaces the existing row 5 because of OR REPLACE.
                return "INSERT OR REPLACE INTO `ad_corner` (`id`,`year`,`month`,`day`,`dateType`,`name`,`urlType`,`url`,`before`,`after`,`statisticEvent`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AdCornerEntity value) {
                // Bind positions 1 to 11 follow the column order of the insert query, so a new
                // column must be added in both places at the same position.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getYear());
                statement.bindLong(3, value.getMonth());
                statement.bindLong(4, value.getDay());
                statement.bindLong(5, value.getDateType());
                // The text columns (name, url and statisticEvent) are bound through
                // FestivalDaoImpl.bindText rather than directly.
                FestivalDaoImpl.bindText(statement, 6, value.getName());
                statement.bindLong(7, value.getUrlType());
                FestivalDaoImpl.bindText(statement, 8, value.getUrl());
                statement.bindLong(9, value.getBefore());
                statement.bindLong(10, value.getAfter());
                FestivalDaoImpl.bindText(statement, 11, value.getStatisticEvent());
            }
        };
        // The delete statement is compiled once and shared. Each call acquires it and must release
        // it afterwards.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM ad_corner";
            }
        };
    }

    @Override
    public void insertAll(List<AdCornerEntity> corners) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // The whole list goes in within one transaction, so if one row fails, none of the list
            // is kept.
            this.insertionAdapter.insert(corners);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.database.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins. It is released in finally after
        // endTransaction, so it returns to the shared slot even when the delete throws.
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

    @Override
    public List<AdCornerEntity> getAll() {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ad_corner", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Each column index is looked up once before the loop and throws if the column is
            // missing. This way the loop reads by index only.
            int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _year = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
            int _month = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
            int _day = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
            int _dateType = CursorUtil.getColumnIndexOrThrow(_cursor, "dateType");
            int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _urlType = CursorUtil.getColumnIndexOrThrow(_cursor, "urlType");
            int _url = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
            int _before = CursorUtil.getColumnIndexOrThrow(_cursor, "before");
            int _after = CursorUtil.getColumnIndexOrThrow(_cursor, "after");
            int _event = CursorUtil.getColumnIndexOrThrow(_cursor, "statisticEvent");
            // The list is sized from the row count. An empty table gives an empty list, not null.
            List<AdCornerEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                AdCornerEntity _item = new AdCornerEntity();
                _item.setId(_cursor.getInt(_id));
                _item.setYear(_cursor.getInt(_year));
                _item.setMonth(_cursor.getInt(_month));
                _item.setDay(_cursor.getInt(_day));
                _item.setDateType(_cursor.getInt(_dateType));
                // Only the text columns are checked for NULL; the number columns are read directly
                // with getInt.
                _item.setName(_cursor.isNull(_name) ? null : _cursor.getString(_name));
                _item.setUrlType(_cursor.getInt(_urlType));
                _item.setUrl(_cursor.isNull(_url) ? null : _cursor.getString(_url));
                _item.setBefore(_cursor.getInt(_before));
                _item.setAfter(_cursor.getInt(_after));
                _item.setStatisticEvent(_cursor.isNull(_event) ? null : _cursor.getString(_event));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released back to Room's pool in finally, even
            // when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
