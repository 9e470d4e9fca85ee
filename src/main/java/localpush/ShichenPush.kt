/*
 * Finds the next lucky two-hour period (shichen) left today and sends it as the title, linking to
 * the shichen page. Nothing is sent if no lucky period remains or the user has already acted on
 * type 3 today.
 */
package localpush

import appbase.AppContextHolder
import com.ralrazo.http.entity.LocalPushConfig
import app.calendar.db.AlmanacDictionary
import app.calendar.db.CalendarDbUtils
import java.util.Calendar
import lunar.HuangLiDayUtils
import lunar.LunarCalendar
import app.prefs.LocalPushPrefs

class ShichenPush : LocalPushStrategy() {

    private val pushId = 20201203

    override fun getPushId(): Int = pushId

    override fun trySend(pushMsg: LocalPushConfig.LocalPushMsg, isLate: Boolean): Boolean {
        if (LocalPushPrefs.isUserActionSameDay(3)) {
            return false
        }
        val title = buildLuckyShichenText() ?: return false
        if (title.isBlank()) {
            return false
        }
        // Runs only once the text exists: it re-initializes the almanac hour table in the writable
        // calendar database, and is skipped if there is no database.
        clearCache()
        val url = "com.evtelix.calendar://shichen/android"
        sendNotification(url, "shichen", title, "行事择良辰吉时，事半功倍，马到成功。")
        return true
    }

    fun buildLuckyShichenText(): String? {
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DATE)
        val jd = LunarCalendar.julianDay(year, month, day)
        // jiXiong is read as one character per shichen, where index 0 is Zi; a missing index
        // counts as not lucky.
        val jiXiong = HuangLiDayUtils.getShiChenJiXiong(jd)

        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Each shichen starts at an odd hour: 13:00 gives (13+1)/2 = 7, and 23:00 gives 12, which
        // wraps to 0.
        val shichenPos = if ((hour + 1) / 2 >= 12) 0 else (hour + 1) / 2  // 当前时辰序号，子时为 0

        var luckyPos = -1
        // The search stops at index 11 and does not wrap, so if no lucky period is left today the
        // result is null.
        for (i in shichenPos until 12) {
            val jxChar = jiXiong.getOrNull(i) ?: ' '
            if ('吉' == jxChar) {
                luckyPos = i
                break
            }
        }

        if (luckyPos < 0) {
            return null
        }
        val dayGz = LunarCalendar.monthGanzhiIndex(jd, luckyPos * 2)
        val dayGzText = LunarCalendar.yearStem(dayGz) + LunarCalendar.yearBranch(dayGz)
        return "今日吉时：" + dayGzText + "时（" + HuangLiDayUtils.SHI_CHEN_NAMES[luckyPos] + "）"
    }

    private fun clearCache() {
        val db = CalendarDbUtils.getWritableDatabase(AppContextHolder.getContext()) ?: return
        AlmanacDictionary.initHuangliHour(AppContextHolder.getContext(), db)
    }
}
