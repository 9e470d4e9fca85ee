/*
 * Declares the festival detail operations over FestivalDetailEntity: bulk insert, clearing all
 * rows, lookup by festival id and a full listing.
 */
package app.calendar.dao;

import androidx.room.Dao;

import com.ralrazo.database.entity.FestivalDetailEntity;

import java.util.List;

/** The festivals' detail pages (table festival_detail). */
@Dao
public interface FestivalDetailDao {
    void insertAll(List<FestivalDetailEntity> details);

    void deleteAll();

    FestivalDetailEntity findByFestivalId(int festivalId);

    List<FestivalDetailEntity> getAll();
}
