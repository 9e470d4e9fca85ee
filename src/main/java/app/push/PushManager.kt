/*
 * Groups MobPush setup, tag edits and click analytics in one object. Every MobPush call here is
 * wrapped in try/catch, so SDK errors never reach callers.
 */
package app.push

import analytics.Analytics
import android.content.Context
import android.util.Log
import app.birthday.BirthdayReminder
import com.mob.pushsdk.MobPush
import support.TagHelper

/**
 * 推送标签与配置的统一管理器。
 */
internal object PushManager {

    /**
     * 初始化推送监听器和配置。
     */
    fun initPush() {
        try {
            // Registers a new receiver instance on each call.
            MobPush.addPushReceiver(PushReceiver())
            MobPush.setShowBadge(true)
            // The result is not used here; PushReceiver.onTagsCallback handles tags when operation
            // is 0.
            MobPush.getTags()
            MobPush.getRegistrationId { registrationId ->
                logRegistrationId(registrationId)
            }
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * 记录推送注册 id。
     */
    fun logRegistrationId(registrationId: String?) {
        if (!registrationId.isNullOrBlank()) {
            Log.d("MobPushId", registrationId)
        }
    }

    /**
     * 应用出生信息标签。
     * 从 BirthdayReminder 加载生日信息。
     */
    fun applyTags(context: Context?, allTags: List<String>?) {
        // The context is only checked for null. The same tag list goes to TagHelper's add, remove
        // and birth-tag calls in that order, and the last call also gets the loaded birth info.
        context ?: return
        val birthInfo = BirthdayReminder.loadUserInfo()
        TagHelper.addTags(allTags)
        TagHelper.removeTags(allTags)
        TagHelper.addBirthTags(allTags, birthInfo)
    }

    /**
     * 获取当前设备已绑定的所有推送标签。
     */
    fun fetchTags() {
        try {
            MobPush.getTags()
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * 为当前推送设备添加标签。
     * @param tag 要添加的标签
     */
    fun addTag(tag: String?) {
        if (tag.isNullOrBlank()) return
        try {
            // Spreads a one-element array into the SDK's vararg parameter.
            MobPush.addTags(*arrayOf(tag))
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * 为当前推送设备去掉标签。
     * @param tag 要去掉的标签
     */
    fun removeTag(tag: String?) {
        if (tag.isNullOrBlank()) return
        try {
            MobPush.deleteTags(*arrayOf(tag))
        } catch (e: Throwable) {
            // ignore
        }
    }

    /**
     * 统计推送通知点击事件，按渠道上报。
     * @param channel 推送渠道标识（如 "mobpush"）。
     */
    fun reportNotificationClick(channel: String?) {
        // Example: "mobpush" logs "mob_notification_click_mobpush", while null or blank logs
        // "mob_notification_click_unknown"; the two generic events are always logged as well.
        val channelKey = if (channel.isNullOrBlank()) "unknown" else channel!!
        Analytics.onEvent("mob_notification_click_$channelKey")
        Analytics.onEvent("mob_notification_click")
        Analytics.onEvent("all_notification_click")
    }

}
