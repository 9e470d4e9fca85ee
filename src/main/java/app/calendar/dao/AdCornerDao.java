package app.calendar.dao;

import androidx.room.Dao;

import com.ralrazo.database.entity.AdCornerEntity;

import java.util.List;

/** The corner badges of calendar days (table ad_corner). */
@Dao
public interface AdCornerDao {
    List<AdCornerEntity> getAll();

    void insertAll(List<AdCornerEntity> corners);

    void deleteAll();
}
