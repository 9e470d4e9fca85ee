/*
 * Room database over the dreams and category tables in dream.db at version 1, built with
 * createFromFile on the app's own database path for that name and with main-thread queries
 * allowed. A single instance is created on first use, as in the calendar database, and
 * closeInstance drops it so the next getInstance builds a fresh one from disk.
 */
package com.ralrazo.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.calendar.dao.CategoryDao
import app.calendar.dao.DreamDao
import com.ralrazo.database.entity.DreamCategoryEntity
import com.ralrazo.database.entity.DreamEntity
import appbase.AppContextHolder

@Database(entities = [DreamEntity::class, DreamCategoryEntity::class], version = 1, exportSchema = false)
abstract class DreamDatabase : RoomDatabase(){


abstract fun getDreamDao(): DreamDao

abstract fun getDreamCategoryDao(): CategoryDao



companion object {
    @Volatile
    private var instance: DreamDatabase? = null

    fun buildDatabase(context: Context): DreamDatabase {
        val dreamDbFile = context.getDatabasePath("dream.db")
        return Room.databaseBuilder(context, DreamDatabase::class.java, "dream.db")
            .createFromFile(dreamDbFile)
            .allowMainThreadQueries()
            .build()
    }

    fun getInstance(): DreamDatabase {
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
        return instance!!
    }

    /**
     * Closes the open instance, so that the next getInstance opens the file on disk again.
     */
    @Synchronized
    fun closeInstance() {
        // The old instance is closed before the field is cleared, so its connection is released
        // rather than left open when the next instance is built.
        instance?.close()
        instance = null
    }
}
}
