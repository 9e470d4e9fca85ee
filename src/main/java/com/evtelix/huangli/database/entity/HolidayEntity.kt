package com.evtelix.huangli.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * With autoGenerate, an id of 0 on insert lets SQLite assign the key.
 */
@Entity(tableName = "holiday")
data class HolidayEntity constructor(@PrimaryKey(autoGenerate = true)var id: Int, var year: Int, var month: Int, var day: Int,  var status: Int)
