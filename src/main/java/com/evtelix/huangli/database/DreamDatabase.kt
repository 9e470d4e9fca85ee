/*
 * Room database of the dreams and category tables, opened lazily as one process-wide instance and
 * reached through its two DAO getters.
 */
package com.evtelix.huangli.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import common.base.app.AppContext
import com.evtelix.huangli.database.e.DreamCategoryDao
import com.evtelix.huangli.database.e.DreamCategoryDao2
import com.evtelix.huangli.database.entity.DreamCategoryEntity
import com.evtelix.huangli.database.entity.DreamEntity

@Database(entities = [DreamEntity::class, DreamCategoryEntity::class], version = 1, exportSchema = false)
abstract class DreamDatabase : RoomDatabase() {

    abstract fun getDreamCategoryDao(): DreamCategoryDao

    abstract fun getDreamDao(): DreamCategoryDao2

    companion object {

        @Volatile
        private var instance: DreamDatabase? = null

        private fun createDatabase(context: Context): DreamDatabase {
            // Seeded with createFromFile from the app's database path for dream.db, and unlike
            // CalendarDatabase it allows queries on the main thread.
            return Room.databaseBuilder(context, DreamDatabase::class.java, "dream.db")
                .createFromFile(context.getDatabasePath("dream.db"))
                .allowMainThreadQueries().build()
        }

        fun getInstance(): DreamDatabase {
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
