/*
 * Shared helpers for the preference objects: a flag test used when saving server values, and
 * packing of a count with a millisecond timestamp into one Long, so a per-day counter fits under a
 * single key.
 */
package app.prefs

import app.navigation.CalendarUtils
import app.util2.SharedPrefsHelper

/**
 * Both 1 and -1 count as set; the save methods use this to decide whether to write a server flag.
 */
fun isTrueFlag(value: Int): Boolean {
    return value == 1 || value == -1
}

// 将次数与时间戳打包为一个 Long：次数 * 10^13 + 时间戳
fun packTimesAndTime(count: Int, time: Long): Long {
    // The timestamp must stay below 10^13 ms to unpack correctly. For example, count 2 with
    // 1,700,000,000,000 packs to 21,700,000,000,000 and unpacks back to (2, 1,700,000,000,000).
    return count * 10000000000000L + time
}

fun unpackTimesAndTime(packed: Long): Pair<Int, Long> {
    val count = (packed / 10000000000000L).toInt()
    val time = packed % 10000000000000L
    return Pair(count, time)
}

fun getTodayCount(filename: String, key: String): Int {
    val packed = SharedPrefsHelper.get<Long>(filename, key, 0L)
    val unpacked = unpackTimesAndTime(packed)
    var count = unpacked.first
    val lastShowTime = unpacked.second
    // A count whose stored time falls on another day, including a time of 0 when never written,
    // reads as 0.
    if (!CalendarUtils.isSameDay(System.currentTimeMillis(), lastShowTime)) {
        count = 0
    }
    return count
}

fun incrementTodayCount(filename: String, key: String) {
    val count = getTodayCount(filename, key) + 1
    // Storing the new count with the current time lets the next day's read start over at 0.
    SharedPrefsHelper.put(filename, key, packTimesAndTime(count, System.currentTimeMillis()))
}
