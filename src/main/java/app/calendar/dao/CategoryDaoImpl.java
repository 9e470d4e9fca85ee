/*
 * Reads rows of the category table into DreamCategoryEntity objects. Each public method acquires a
 * pooled RoomSQLiteQuery, binds its one argument and hands the statement to the private query
 * helper. That helper walks the cursor, maps every row and then closes the cursor and releases the
 * statement. getById reduces that list to its first element, or null when nothing matched.
 */
package app.calendar.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.ralrazo.database.entity.DreamCategoryEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the category table of dream.db, written as Room's compiler writes one.
 */
public final class CategoryDaoImpl implements CategoryDao {
    public final RoomDatabase database;

    public CategoryDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public DreamCategoryEntity getById(int id) {
        // LIMIT 1 keeps the list below to zero or one row, so taking the first element or null
        // covers every outcome.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM category WHERE id = ? LIMIT 1", 1);
        _statement.bindLong(1, id);
        List<DreamCategoryEntity> list = query(_statement);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<DreamCategoryEntity> getByParent(int parent) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM category WHERE parent = ? ORDER BY sequence", 1);
        _statement.bindLong(1, parent);
        return query(_statement);
    }

    private List<DreamCategoryEntity> query(RoomSQLiteQuery _statement) {
        // Fails when the caller is inside a suspending transaction, because the read below blocks
        // the thread.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column indexes are looked up by name once, before the loop; a missing column throws
            // instead of letting a row be read into the wrong field.
            int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _parent = CursorUtil.getColumnIndexOrThrow(_cursor, "parent");
            int _namePy = CursorUtil.getColumnIndexOrThrow(_cursor, "namePy");
            int _sequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
            List<DreamCategoryEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                DreamCategoryEntity _item = new DreamCategoryEntity();
                _item.setId(_cursor.getInt(_id));
                // Text columns check isNull so a NULL name stays null, while the int columns go
                // straight through getInt, which gives 0 for a NULL.
                _item.setName(_cursor.isNull(_name) ? null : _cursor.getString(_name));
                _item.setParent(_cursor.getInt(_parent));
                _item.setNamePy(_cursor.isNull(_namePy) ? null : _cursor.getString(_namePy));
                _item.setSequence(_cursor.getInt(_sequence));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Both run even when reading throws: the cursor is closed and the statement goes back
            // to Room's pool, so no caller may touch the statement after query returns.
            _cursor.close();
            _statement.release();
        }
    }
}
