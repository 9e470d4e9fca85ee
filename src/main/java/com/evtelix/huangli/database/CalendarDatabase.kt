/*
 * Room database of the festival, festival detail and holiday tables, opened lazily as one
 * process-wide instance from AppContext's context and reached through its three DAO getters.
 */
package com.evtelix.huangli.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import common.base.app.AppContext
import com.evtelix.huangli.database.e.FestivalDao
import com.evtelix.huangli.database.e.FestivalDetailDao
import com.evtelix.huangli.database.e.HolidayDao
import com.evtelix.huangli.database.entity.FestivalDetailEntity
import com.evtelix.huangli.database.entity.FestivalEntity
import com.evtelix.huangli.database.entity.HolidayEntity

@Database(entities = [FestivalEntity::class, FestivalDetailEntity::class, HolidayEntity::class], version = 1, exportSchema = false)
abstract class CalendarDatabase : RoomDatabase() {

    abstract fun getFestivalDao(): FestivalDao

    abstract fun getFestivalDetailDao(): FestivalDetailDao

    abstract fun getHolidayDao(): HolidayDao

    companion object {

        @Volatile
        private var instance: CalendarDatabase? = null

        private fun createDatabase(context: Context): CalendarDatabase {
            // Built without allowMainThreadQueries, so Room rejects queries run on the main
            // thread.
            return Room.databaseBuilder(context, CalendarDatabase::class.java, "cmls_festival.db").build()
        }

        fun getInstance(): CalendarDatabase {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = createDatabase(AppContext.ctx())
                    }
                }
            }
            return instance!!
        }
    }
}
