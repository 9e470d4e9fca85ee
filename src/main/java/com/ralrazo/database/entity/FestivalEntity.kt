/*
 * Row of the festival table: a festival's month and day with its type, dateType and priority, plus
 * an optional range of years. shortName falls back to name when it is empty, and isValid tests
 * whether a given year falls inside the range.
 */
package com.ralrazo.database.entity

import android.text.TextUtils
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "festival")
class FestivalEntity {
    @PrimaryKey
    var festivalId : Int = 0

    var type  = 0

    var name:String? = null


    var shortName: String? = null

        get() = if (TextUtils.isEmpty(field)) name else field


    var dateType = 0

    var month = 0

    var day = 0

    var startYear = 0

    var endYear = 0

    var priority : Int = 0



    /**
     * A startYear or endYear of 0 leaves that end open, and both ends are inclusive. For example,
     * with startYear 2000 and endYear 0, the year 1999 is invalid while 2000 and 2030 are valid.
     */
    fun isValid(year: Int): Boolean {
        if (this.startYear != 0 && this.startYear > year) {
            return false
        }

        if (this.endYear != 0 && this.endYear < year) {
            return false
        }
        return true
    }


}
