/*
 * Turns one cached prayer ad into a notification: a pref must allow it, one ad is picked from the
 * cached list, its key and desc become the title and body, and its urlType decides the link. Any
 * missing piece makes trySend return false, so the scheduler goes on to the next message.
 */
package localpush

import app.cache.VersionedJsonCache
import com.ralrazo.home.calendar.view.binder.CardHuangLiBinder
import com.ralrazo.http.entity.LocalPushConfig
import com.ralrazo.http.entity.ad.AdPray
import app.prefs.CalendarPrefs

class AdPrayPush : LocalPushStrategy() {

    private val pushId = 20201209

    override fun getPushId(): Int = pushId

    override fun trySend(pushMsg: LocalPushConfig.LocalPushMsg, isLate: Boolean): Boolean {
        if (!CalendarPrefs.isHuangliAdPrayEnabled()) {
            return false
        }

        val prayList = VersionedJsonCache.getList("cache_key_calendartab_cardhuangli_adpray", AdPray::class.java)
        val todayPray = CardHuangLiBinder.pickAd(prayList) ?: return false

        var title = todayPray.key
        // A null, blank or default-marker key falls back to the generic prayer word, so the title
        // is never empty.
        if (title == null || title.isBlank() || "默认" == title) {
            title = "祈福"
        }
        pushMsg.title = "今日【宜$title】"

        val desc = todayPray.desc
        pushMsg.desc = if (desc == null || desc.isBlank()) {
            "去祈福>>"
        } else {
            todayPray.desc + "，去祈福>>"
        }

        var url: String? = null
        when (todayPray.urlType) {
            1 -> url = "com.evtelix.calendar://web/android?url=" + todayPray.url
            2 -> url = todayPray.url
        }

        if (url == null || url.isBlank()) {
            return false
        }

        sendNotification(url, "adpray", pushMsg.title, pushMsg.desc)
        return true
    }
}
