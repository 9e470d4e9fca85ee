/*
 * Room database holding the AdEvent and AdPrivateRecord tables, reached through one stored
 * instance that stays null until init has built it.
 */
package com.sdk.adsdk.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.ads.storage.AdPrivateRecordDao
import com.sdk.adsdk.database.interstitial.AdPrivateRecord
import com.sdk.adsdk.database.report.AdEvent
import report.db.AdEventDao

@Database(entities = [AdEvent::class, AdPrivateRecord::class], version = 1, exportSchema = false)
abstract class AdSdkDb : RoomDatabase() {
    abstract fun adEventDao(): AdEventDao

    abstract fun adPrivateRecordDao(): AdPrivateRecordDao

    companion object {
        @Volatile
        private var instance: AdSdkDb? = null

        @JvmStatic
        fun getInstance(): AdSdkDb? = instance

        /**
         * A null context keeps whatever instance already exists; each non-null call builds a new
         * database on the same AdSdk.db file and replaces it.
         */
        fun init(context: Context?) {
            if (context == null) return
            instance =
                Room.databaseBuilder(context, AdSdkDb::class.java, "AdSdk.db")
                    .build()
        }
    }
}
