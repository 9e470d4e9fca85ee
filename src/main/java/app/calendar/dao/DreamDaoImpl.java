/*
 * Reads rows of the dreams table into DreamEntity objects. Each public method builds or acquires a
 * RoomSQLiteQuery, binds its arguments by position and passes it to the private query helper,
 * which maps every row and then returns the statement to the pool. Category lookups match the
 * given value either against category1 alone or against both category1 and category2. The lists
 * are sorted by sequence, except getLatest, which sorts by id descending, and getByIds, which sets
 * no order.
 */
package app.calendar.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.ralrazo.database.entity.DreamEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the dreams table of dream.db, written as Room's compiler writes one.
 */
public final class DreamDaoImpl implements DreamDao {
    public final RoomDatabase database;

    public DreamDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public DreamEntity getById(int id) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM dreams WHERE id = ? LIMIT 1", 1);
        _statement.bindLong(1, id);
        List<DreamEntity> list = query(_statement);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public List<DreamEntity> getByIds(String[] ids, int limit) {
        // A null array counts as empty: with count 0 no placeholders are appended, the SQL reads
        // "id IN () LIMIT ?", and limit is the only bound argument.
        int count = ids == null ? 0 : ids.length;
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM dreams WHERE id IN (");
        // Appends count question marks separated by commas; three ids give "IN (?,?,?) LIMIT ?",
        // and the statement then takes four arguments.
        StringUtil.appendPlaceholders(sql, count);
        sql.append(") LIMIT ?");
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql.toString(), count + 1);
        for (int i = 0; i < count; i++) {
            // Ids are bound as strings at positions 1 to count, which leaves the final position,
            // count + 1, for limit.
            _statement.bindString(1 + i, ids[i]);
        }
        _statement.bindLong(count + 1, limit);
        return query(_statement);
    }

    @Override
    public List<DreamEntity> getByCategory(int category1) {
        // A category screen lists a sub-category's dreams by the same call: category2 matches too.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM dreams WHERE category1 = ? OR category2 = ? ORDER BY sequence", 2);
        _statement.bindLong(1, category1);
        _statement.bindLong(2, category1);
        return query(_statement);
    }

    @Override
    public List<DreamEntity> getByCategoryLimited(int category1, int limit) {
        // Unlike getByCategory, this matches category1 only, so a dream that carries the value
        // only in category2 is left out.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM dreams WHERE category1 = ? ORDER BY sequence LIMIT ?", 2);
        _statement.bindLong(1, category1);
        _statement.bindLong(2, limit);
        return query(_statement);
    }

    @Override
    public List<DreamEntity> getByCategoryAndLong(int category1, int isLong) {
        // The parentheses keep the OR inside the category test; without them AND would bind first,
        // and is_long would constrain only the category2 branch.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM dreams WHERE (category1 = ? OR category2 = ?) AND is_long = ? ORDER BY sequence", 3);
        _statement.bindLong(1, category1);
        _statement.bindLong(2, category1);
        _statement.bindLong(3, isLong);
        return query(_statement);
    }

    @Override
    public List<DreamEntity> getLatest(int limit) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM dreams ORDER BY id DESC LIMIT ?", 1);
        _statement.bindLong(1, limit);
        return query(_statement);
    }

    @Override
    public List<DreamEntity> search(String keyword, int limit) {
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM dreams WHERE name LIKE '%' || ? || '%' ORDER BY sequence LIMIT ?", 2);
        // A null keyword binds NULL; in SQLite '%' || NULL is NULL, so LIKE matches no row and the
        // result is empty.
        if (keyword == null) {
            _statement.bindNull(1);
        } else {
            // The keyword is bound, not spliced into the SQL, and || wraps it in % on both sides,
            // so "sea" becomes the pattern %sea%; a % or _ inside the keyword still acts as a
            // wildcard.
            _statement.bindString(1, keyword);
        }
        _statement.bindLong(2, limit);
        return query(_statement);
    }

    private List<DreamEntity> query(RoomSQLiteQuery _statement) {
        // Fails inside a suspending transaction, because the cursor read below blocks the thread.
        this.database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _category1 = CursorUtil.getColumnIndexOrThrow(_cursor, "category1");
            int _category2 = CursorUtil.getColumnIndexOrThrow(_cursor, "category2");
            int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _content = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
            int _recommend = CursorUtil.getColumnIndexOrThrow(_cursor, "recommend");
            int _sequence = CursorUtil.getColumnIndexOrThrow(_cursor, "sequence");
            int _isLong = CursorUtil.getColumnIndexOrThrow(_cursor, "is_long");
            int _likeId = CursorUtil.getColumnIndexOrThrow(_cursor, "dream_like_id");
            List<DreamEntity> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                DreamEntity _item = new DreamEntity();
                _item.setId(_cursor.getInt(_id));
                _item.setCategory1(_cursor.getInt(_category1));
                _item.setCategory2(_cursor.getInt(_category2));
                _item.setName(_cursor.isNull(_name) ? null : _cursor.getString(_name));
                _item.setContent(_cursor.isNull(_content) ? null : _cursor.getString(_content));
                _item.setRecommend(_cursor.getInt(_recommend));
                _item.setSequence(_cursor.getInt(_sequence));
                // The is_long column fills the longName property, and the nullable dream_like_id
                // text fills similarDreamId; the other int columns read a NULL as 0.
                _item.setLongName(_cursor.getInt(_isLong));
                _item.setSimilarDreamId(_cursor.isNull(_likeId) ? null : _cursor.getString(_likeId));
                _result.add(_item);
            }
            return _result;
        } finally {
            // These run even when mapping throws, so the cursor is always closed and the pooled
            // statement is always given back.
            _cursor.close();
            _statement.release();
        }
    }
}
