/*
 * Reads and writes the festival table as FestivalEntity objects. The constructor builds three
 * write helpers once: an insert adapter, an update adapter keyed by festivalId, and a shared
 * delete-by-type statement. bindFestival fills the ten column positions that the insert and the
 * update share. Each write method opens a transaction, runs its statement and marks success before
 * ending it, so a failure part way through rolls back the whole batch. The reads acquire a pooled
 * query, bind date parts or an id list, and go through the private query helper, which maps every
 * row.
 */
package app.calendar.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralrazo.database.entity.FestivalEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the festival table, written as Room's compiler writes one. Writes run in their own
 * transaction; an insert replaces the row of the same festival id.
 */
public final class FestivalDaoImpl implements FestivalDao {
    /**
     * This column order fixes bind positions 1 to 10 in bindFestival; changing one requires the
     * same change there and in the update statement's SET list.
     */
    private static final String COLUMNS = "`festivalId`,`type`,`name`,`shortName`,`dateType`,`month`,`day`,`startYear`,`endYear`,`priority`";

    public final RoomDatabase database;
    public final EntityInsertionAdapter<FestivalEntity> insertionAdapter;
    public final EntityDeletionOrUpdateAdapter<FestivalEntity> updateAdapter;
    public final SharedSQLiteStatement deleteByTypeStatement;

    public FestivalDaoImpl(RoomDatabase database) {
        this.database = database;
        // Room compiles createQuery's SQL once and calls bind for each entity before every
        // execution of it.
        this.insertionAdapter = new EntityInsertionAdapter<FestivalEntity>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `festival` (" + COLUMNS + ") VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FestivalEntity value) {
                bindFestival(statement, value);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<FestivalEntity>(database) {
            @Override
            public String createQuery() {
                // UPDATE OR ABORT stops on a constraint clash, for example a festivalId that
                // another row already holds; the exception leaves updateAll's transaction without
                // success, so the batch is undone.
                return "UPDATE OR ABORT `festival` SET `festivalId` = ?,`type` = ?,`name` = ?,`shortName` = ?,`dateType` = ?,`month` = ?,`day` = ?,`startYear` = ?,`endYear` = ?,`priority` = ? WHERE `festivalId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, FestivalEntity value) {
                // Positions 1 to 10 take the new values, festivalId among them, and position 11
                // the WHERE key; both come from the same getter, so this update never changes a
                // row's id.
                bindFestival(statement, value);
                statement.bindLong(11, value.getFestivalId());
            }
        };
        // One compiled DELETE is kept and handed out by acquire; every acquire must be followed by
        // release.
        this.deleteByTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM festival WHERE type = ?";
            }
        };
    }

    /**
     * Positions follow COLUMNS, from 1 for festivalId to 10 for priority.
     */
    static void bindFestival(SupportSQLiteStatement statement, FestivalEntity value) {
        statement.bindLong(1, value.getFestivalId());
        statement.bindLong(2, value.getType());
        bindText(statement, 3, value.getName());
        bindText(statement, 4, value.getShortName());
        statement.bindLong(5, value.getDateType());
        statement.bindLong(6, value.getMonth());
        statement.bindLong(7, value.getDay());
        statement.bindLong(8, value.getStartYear());
        statement.bindLong(9, value.getEndYear());
        statement.bindLong(10, value.getPriority());
    }

    /**
     * bindString does not take null, so nullable text is routed to bindNull instead.
     */
    static void bindText(SupportSQLiteStatement statement, int index, String text) {
        if (text == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, text);
        }
    }

    @Override
    public void insertAll(List<FestivalEntity> festivals) {
        // Every method here makes this check before it blocks on the database; here it fires
        // before the transaction opens.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Runs the insert once per list element; an empty list writes nothing and commits an
            // empty transaction.
            this.insertionAdapter.insert(festivals);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void updateAll(List<FestivalEntity> festivals) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Runs the UPDATE for each element; an entity whose festivalId matches no row changes
            // nothing and raises no error.
            this.updateAdapter.handleMultiple(festivals);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public void deleteByType(int type) {
        this.database.assertNotSuspendingTransaction();
        // The statement is bound before the transaction starts and is released in the finally
        // block after the transaction ends, even when the delete fails.
        SupportSQLiteStatement _stmt = this.deleteByTypeStatement.acquire();
        _stmt.bindLong(1, type);
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteByTypeStatement.release(_stmt);
        }
    }

    @Override
    public List<FestivalEntity> getAll() {
        // With no ORDER BY, rows come back in whatever order SQLite returns them.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM festival", 0));
    }

    @Override
    public FestivalEntity getById(int festivalId) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM festival WHERE festivalId = ?", 1);
        _statement.bindLong(1, festivalId);
        List<FestivalEntity> list = query(_statement);
        // Only the first row is used; the result is null when no festival has this id.
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<FestivalEntity> queryBySolarDate(int month, int day) {
        // dateType 0 keeps only Gregorian-dated rows, and among the day's matches a higher
        // priority comes first.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM festival WHERE dateType = 0 AND month = ? AND day = ? ORDER BY priority DESC", 2);
        _statement.bindLong(1, month);
        _statement.bindLong(2, day);
        return query(_statement);
    }

    @Override
    public List<FestivalEntity> queryByDateAndLunarMonthDay(int month, int day, int lunarMonth, int lunarDay) {
        // Two dates are tested at once. A row matches when it is Gregorian (dateType 0) on the
        // given month and day, or lunar (dateType 1) on the given lunar month and day; both kinds
        // come back in one priority-sorted list.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM festival WHERE (dateType = 0 AND month = ? AND day = ?)"
                + " OR (dateType = 1 AND month = ? AND day = ?) ORDER BY priority DESC", 4);
        _statement.bindLong(1, month);
        _statement.bindLong(2, day);
        _statement.bindLong(3, lunarMonth);
        _statement.bindLong(4, lunarDay);
        return query(_statement);
    }

    @Override
    public List<FestivalEntity> queryByDateAndLunar(int month, int day, int[] ids) {
        int count = ids == null ? 0 : ids.length;
        StringBuilder sql = StringUtil.newStringBuilder();
        // Keeps festivals on the given day or later in the year. With month 5 and day 10, rows of
        // month 6 pass, rows of month 5 pass from day 10 on, and rows of month 4 fail; the test
        // never wraps into the next year.
        sql.append("SELECT * FROM festival WHERE dateType = 0 AND (month > ? OR (month = ? AND day >= ?)) AND festivalId IN (");
        StringUtil.appendPlaceholders(sql, count);
        sql.append(")");
        // The three date arguments come first, with month bound twice for its two placeholders, so
        // the ids take positions 4 to 3 + count.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql.toString(), 3 + count);
        _statement.bindLong(1, month);
        _statement.bindLong(2, month);
        _statement.bindLong(3, day);
        for (int i = 0; i < count; i++) {
            _statement.bindLong(4 + i, ids[i]);
        }
        return query(_statement);
    }

    @Override
    public List<FestivalEntity> queryByLunar(int[] ids) {
        // A null or empty ids array gives "festivalId IN ()" with no bound arguments at all.
        int count = ids == null ? 0 : ids.length;
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM festival WHERE dateType = 1 AND festivalId IN (");
        StringUtil.appendPlaceholders(sql, count);
        sql.append(")");
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql.toString(), count);
        for (int i = 0; i < count; i++) {
            _statement.bindLong(1 + i, ids[i]);
        }
        return query(_statement);
    }

    /** Runs the query and reads every row; the query goes back to the pool afterwards. */
    private List<FestivalEntity> query(RoomSQLiteQuery _statement) {
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Indexes are resolved once by column name; a missing column throws before any row is
            // read.
            int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "festivalId");
            int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _shortName = CursorUtil.getColumnIndexOrThrow(_cursor, "shortName");
            int _dateType = CursorUtil.getColumnIndexOrThrow(_cursor, "dateType");
            int _month = CursorUtil.getColumnIndexOrThrow(_cursor, "month");
            int _day = CursorUtil.getColumnIndexOrThrow(_cursor, "day");
            int _startYear = CursorUtil.getColumnIndexOrThrow(_cursor, "startYear");
            int _endYear = CursorUtil.getColumnIndexOrThrow(_cursor, "endYear");
            int _priority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            List<FestivalEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                FestivalEntity _item = new FestivalEntity();
                _item.setFestivalId(_cursor.getInt(_id));
                _item.setType(_cursor.getInt(_type));
                _item.setName(_cursor.isNull(_name) ? null : _cursor.getString(_name));
                _item.setShortName(_cursor.isNull(_shortName) ? null : _cursor.getString(_shortName));
                _item.setDateType(_cursor.getInt(_dateType));
                _item.setMonth(_cursor.getInt(_month));
                _item.setDay(_cursor.getInt(_day));
                // startYear and endYear are read with getInt, so a NULL in either comes back as 0.
                _item.setStartYear(_cursor.getInt(_startYear));
                _item.setEndYear(_cursor.getInt(_endYear));
                _item.setPriority(_cursor.getInt(_priority));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs even when mapping throws, so the cursor is closed and the statement returns to
            // the pool in every case.
            _cursor.close();
            _statement.release();
        }
    }
}
