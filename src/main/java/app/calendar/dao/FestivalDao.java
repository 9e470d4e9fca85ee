package app.calendar.dao;

import androidx.room.Dao;

import com.ralrazo.database.entity.FestivalEntity;

import java.util.List;

/**
 * The festivals (table festival). dateType 0 dates a festival by the Gregorian month and day,
 * 1 by the lunar ones. Lists of one day come highest priority first.
 */
@Dao
public interface FestivalDao {
    List<FestivalEntity> getAll();

    void insertAll(List<FestivalEntity> festivals);

    void updateAll(List<FestivalEntity> festivals);

    void deleteByType(int type);

    FestivalEntity getById(int festivalId);

    /** Gregorian festivals of the day. */
    List<FestivalEntity> queryBySolarDate(int month, int day);

    /** Gregorian festivals of the day and lunar festivals of its lunar day. */
    List<FestivalEntity> queryByDateAndLunarMonthDay(int month, int day, int lunarMonth, int lunarDay);

    /** Gregorian festivals among ids on this Gregorian day of the year or after it. */
    List<FestivalEntity> queryByDateAndLunar(int month, int day, int[] ids);

    /** Lunar festivals among ids. */
    List<FestivalEntity> queryByLunar(int[] ids);
}
