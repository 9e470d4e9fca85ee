package com.ralrazo.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 将holiday的解析结果存到该Table
 */
@Entity(tableName = "holiday")
data class HolidayEntity (

    @PrimaryKey(autoGenerate=true)
    var id: Int,

    var year: Int,

    var month: Int,

    var day : Int,

    var status: Int



    )
