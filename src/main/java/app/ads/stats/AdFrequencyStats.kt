package app.ads.stats

import app.util2.SharedPrefsHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Per position counts that the interstitial strategy caps: requests since install and today, and
 * ads shown today. Today's counts start again on a new day.
 */
object AdFrequencyStats {
    private const val FILE = "ad_frequency_stats"

    private fun today(): String = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())

    private fun daily(key: String, position: Int): Int =
        if (SharedPrefsHelper.get(FILE, "day_$position", "") == today()) {
            SharedPrefsHelper.get(FILE, "${key}_$position", 0)
        } else 0

    private fun addDaily(key: String, position: Int) {
        val requests = daily("request", position)
        val shows = daily("show", position)
        SharedPrefsHelper.put(FILE, "day_$position", today())
        SharedPrefsHelper.put(FILE, "request_$position", if (key == "request") requests + 1 else requests)
        SharedPrefsHelper.put(FILE, "show_$position", if (key == "show") shows + 1 else shows)
    }

    /** Requests of the position since install. */
    fun getTotalShowCount(position: Int): Int = SharedPrefsHelper.get(FILE, "total_$position", 0)

    /** Requests of the position today. */
    fun getDailyCount(position: Int): Int = daily("request", position)

    /** Ads of the position given for showing today. */
    fun getDailyShowCount(position: Int): Int = daily("show", position)

    fun recordRequest(position: Int) {
        SharedPrefsHelper.put(FILE, "total_$position", getTotalShowCount(position) + 1)
        addDaily("request", position)
    }

    /** Counts today's chance to show an ad, once the caps let one through. */
    fun markChecked(position: Int) = addDaily("show", position)

    fun recordShow(position: Int) = addDaily("show", position)
}
