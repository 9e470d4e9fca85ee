/*
 * Room access to AdPrivateRecord rows: an insert replaces any row with a clashing key, and a
 * lookup by id returns null when no row matches.
 */
package app.ads.storage

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.sdk.adsdk.database.interstitial.AdPrivateRecord

@Dao
interface AdPrivateRecordDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(adPrivateRecord: AdPrivateRecord)

    @Query("SELECT * FROM AdPrivateRecord WHERE id=:id")
    fun findById(id: Int): AdPrivateRecord?
}
