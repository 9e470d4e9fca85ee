package app.calendar.dao;

import androidx.room.Dao;

import com.ralrazo.database.entity.DreamEntity;

import java.util.List;

/**
 * The dreams (table dreams of dream.db). category1 is the top category, category2 the
 * sub-category; lists come in sequence order.
 */
@Dao
public interface DreamDao {
    DreamEntity getById(int id);

    /** Dreams among ids, at most limit. */
    List<DreamEntity> getByIds(String[] ids, int limit);

    /** Dreams whose top category or sub-category is category1. */
    List<DreamEntity> getByCategory(int category1);

    List<DreamEntity> getByCategoryLimited(int category1, int limit);

    /** Dreams of the category or sub-category whose is_long flag is isLong (1 or 0). */
    List<DreamEntity> getByCategoryAndLong(int category1, int isLong);

    /** The newest dreams (highest id first). */
    List<DreamEntity> getLatest(int limit);

    /** Dreams whose name holds keyword. */
    List<DreamEntity> search(String keyword, int limit);
}
