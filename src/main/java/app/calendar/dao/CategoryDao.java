package app.calendar.dao;

import androidx.room.Dao;

import com.ralrazo.database.entity.DreamCategoryEntity;

import java.util.List;

/**
 * The dream categories (table category of dream.db); parent 0 marks a top category.
 */
@Dao
public interface CategoryDao {
    DreamCategoryEntity getById(int id);

    /** Categories under parent, in sequence order. */
    List<DreamCategoryEntity> getByParent(int parent);
}
