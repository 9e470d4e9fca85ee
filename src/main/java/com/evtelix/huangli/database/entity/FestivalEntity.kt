/*
 * Room row of the festival table, with a check of its year range and a short name that falls back
 * to name when empty.
 */
package com.evtelix.huangli.database.entity

import android.text.TextUtils
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "festival")
class FestivalEntity {

    /**
     * 节假日id
     */
    @PrimaryKey
    var festivalId = 0

    /**
     * 名称
     */
    var name: String? = null
    var shortName: String? = null
        get() = if (TextUtils.isEmpty(field)) name else field

    var dateType = 0

    /**
     * 开始年份
     */
    var startYear = 0

    /**
     * 结束年份
     */
    var endYear = 0

    var month = 0

    var day = 0

    var type = 0

    var priority = 0

    /**
     * Zero on either bound leaves that side open: startYear 2000 with endYear 0 gives false for
     * 1999 and true for 2030.
     */
    fun isValid(year: Int): Boolean {
        return (startYear == 0 || startYear <= year) && (endYear == 0 || endYear >= year)
    }
}
