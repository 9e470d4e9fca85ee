package report.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.sdk.adsdk.database.report.AdEvent

/**
 * Room generates this DAO. Rows stay in the table until deleteEvents removes them. Only rows whose
 * reported column is 0 count as unreported.
 */
@Dao
interface AdEventDao {
    /**
     * 插入广告事件
     *
     * @param adEvent 广告事件
     *
     * @return 插入的广告事件 id
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEvent(adEvent: AdEvent): Long

    /**
     * 删除广告事件
     *
     * @param adEventList 广告事件列表
     */
    @Delete
    fun deleteEvents(adEventList: MutableList<AdEvent>)

    /**
     * 更新广告事件
     *
     * @param adEventList 广告事件列表
     */
    @Update
    fun updateEvents(adEventList: List<AdEvent>): Int

    /**
     * 获取未上报的广告事件列表
     *
     * @return 广告事件列表
     */
    @Query("SELECT * FROM AdEvent WHERE reported = 0")
    fun getUnreportedEvents(): MutableList<AdEvent>

    /**
     * 获取所有广告事件
     *
     * @return 广告事件列表
     */
    @Query("SELECT * FROM AdEvent")
    fun getAllEvents(): MutableList<AdEvent>
}
