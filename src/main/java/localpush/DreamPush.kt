/*
 * Ignores the configured text and builds its own: it picks a dream topic at random from a fixed
 * map, puts the keyword in the title, and links to that dream's detail page. It is skipped if the
 * user has already acted on type 4 today.
 */
package localpush

import com.ralrazo.http.entity.LocalPushConfig
import app.prefs.LocalPushPrefs

class DreamPush : LocalPushStrategy() {

    /**
     * Keys are the dream ids placed in the detail link, and values fill the title.
     */
    private val dreamKeyMap = hashMapOf(
        968 to "蛇",
        255 to "小孩",
        245 to "女人",
        969 to "鱼",
        805 to "狗",
        1 to "血",
        260 to "家人",
        5436 to "自己怀孕",
        807 to "猪",
        806 to "猫",
        3732 to "河水",
        251 to "伙伴",
        3838 to "下雨",
        1072 to "鸡",
        2 to "牙齿",
        2911 to "水",
        5747 to "掉牙",
        811 to "牛",
        249 to "异性",
        5974 to "上厕所",
        5975 to "吃饭"
    )

    private val pushId = 20201204

    override fun getPushId(): Int = pushId

    override fun trySend(pushMsg: LocalPushConfig.LocalPushMsg, isLate: Boolean): Boolean {
        if (LocalPushPrefs.isUserActionSameDay(4)) {
            return false
        }

        // random() over the key set gives each of the 21 entries the same chance on every send.
        val dreamId = dreamKeyMap.keys.random()
        var dreamKey = dreamKeyMap[dreamId]

        val url = "com.evtelix.calendar://dreamdetail/android?dreamId=$dreamId&backToDreamMain=1"
        sendNotification(url, "dream", "梦见$dreamKey，预示着什么？", "立即查看梦境解析>>")
        return true
    }
}
