/*
 * Room database holding the festival, festival detail, holiday and ad corner tables in festival.db
 * at schema version 2, and handing out one DAO per table. The companion object builds a single
 * shared instance on first use, from the context held by AppContextHolder, and guards the build
 * with a volatile field and double-checked locking. Opening a version-1 file runs a migration that
 * only adds the ad_corner table, so the other three tables keep their existing rows.
 */
package com.ralrazo.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.calendar.dao.AdCornerDao
import app.calendar.dao.FestivalDao
import app.calendar.dao.FestivalDetailDao
import app.calendar.dao.HolidayDao
import com.ralrazo.database.entity.AdCornerEntity
import com.ralrazo.database.entity.FestivalDetailEntity
import com.ralrazo.database.entity.FestivalEntity
import com.ralrazo.database.entity.HolidayEntity
import appbase.AppContextHolder

@Database(entities = [FestivalEntity::class, FestivalDetailEntity::class, HolidayEntity::class, AdCornerEntity::class], version = 2, exportSchema = false)
abstract class CalendarDatabase : RoomDatabase(){


    abstract fun getFestivalDao(): FestivalDao
    abstract fun getFestivalDetailDao(): FestivalDetailDao
    abstract fun getHolidayDao(): HolidayDao
    abstract fun getAdCornerDao(): AdCornerDao

    //各个自定义的Dao全部由CalendarDatabase管理。
    companion object {


        @Volatile
        private var instance: CalendarDatabase? = null

        /**
         * Each call builds a new database object, separate from the shared one, so callers that
         * want the single instance should use getInstance. Registering the 1→2 migration is
         * required because no destructive fallback is set, and Room refuses to open a version-1
         * file that has no migration path.
         */
        fun buildDatabase(context: Context): CalendarDatabase {
            return Room.databaseBuilder(context, CalendarDatabase::class.java, "festival.db")
                .addMigrations(mMigration_1_2)
                .build()
        }


        /**
         * The first null check skips locking once the instance exists. The second check, made
         * inside the lock, stops two threads that both saw null from each building a database. If
         * AppContextHolder returns no context, the !! below it throws a NullPointerException.
         */
        fun getInstance(): CalendarDatabase {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        val context =
                            AppContextHolder.getContext()
                        instance =
                            buildDatabase(
                                context!!
                            )
                    }
                }
            }
            // The field is assigned inside the lock before this point and nothing in this class
            // clears it, so the !! cannot fail here.
            return instance!!
        }


        /**
         * The columns must match AdCornerEntity exactly. Int fields are INTEGER NOT NULL and
         * String? fields are nullable TEXT. CalendarDatabase_Impl checks no schema after
         * migrating, so a mismatch shows only when the table is used.
         */
        private val mMigration_1_2: Migration = object : Migration(1, 2) {
            // IF NOT EXISTS makes the statement do nothing when ad_corner is already there. The
            // catch rethrows unchanged, so any SQL failure still aborts the migration and the
            // database open.
            override fun migrate(database: SupportSQLiteDatabase) {
                try {
                    val sql = "CREATE TABLE IF NOT EXISTS `ad_corner` (" +
                            "`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "`year` INTEGER NOT NULL, " +
                            "`month` INTEGER NOT NULL, " +
                            "`day` INTEGER NOT NULL, " +
                            "`dateType` INTEGER NOT NULL, " +
                            "`name` TEXT, " +
                            "`urlType` INTEGER NOT NULL, " +
                            "`url` TEXT, " +
                            "`before` INTEGER NOT NULL, " +
                            "`after` INTEGER NOT NULL, " +
                            "`statisticEvent` TEXT" +
                            ")"
                    // 如果您没有创建索引则可以不创建索引；如果需要创建索引请在上方sql中添加
                    database.execSQL(sql)
                } catch (e: Throwable) {
                    throw e
                }
            }
        }



    }
}
