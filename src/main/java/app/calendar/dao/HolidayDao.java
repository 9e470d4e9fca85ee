package app.calendar.dao;

import androidx.room.Dao;

import com.ralrazo.database.entity.HolidayEntity;

import java.util.List;

/** The statutory holidays and adjusted workdays, one row a day (table holiday). */
@Dao
public interface HolidayDao {
    void insertAll(List<HolidayEntity> holidays);

    List<HolidayEntity> getAll();

    void deleteByYear(int year);

    void deleteAll();
}
