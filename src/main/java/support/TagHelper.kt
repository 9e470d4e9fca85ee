package support

import app.fortune.model.BirthInfo
import app.push.PushManager
import appbase.AppInfo

/**
 * The push tags the server targets: the app's version and channel, and the user's gender and birth
 * decade. Each call compares the device's tags, as the SDK last reported them, with the wanted ones.
 */
object TagHelper {
    private const val VERSION = "ver_"
    private const val CHANNEL = "ch_"
    private const val GENDER = "gender_"
    private const val BORN = "born_"

    fun appTags(): List<String> =
        listOf(VERSION + AppInfo.getVersionCode(), CHANNEL + (AppInfo.getChannel() ?: "unknown"))

    fun birthTags(birthInfo: BirthInfo?): List<String> {
        if (birthInfo == null || birthInfo.year <= 0) return emptyList()
        return listOf(GENDER + birthInfo.gender, BORN + birthInfo.year / 10 * 10)
    }

    /** Adds the app tags that the device lacks. */
    fun addTags(allTags: List<String>?) {
        appTags().filter { allTags?.contains(it) != true }.forEach { PushManager.addTag(it) }
    }

    /** Removes the version and channel tags of an earlier install. */
    fun removeTags(allTags: List<String>?) {
        val wanted = appTags()
        allTags?.filter { (it.startsWith(VERSION) || it.startsWith(CHANNEL)) && it !in wanted }
            ?.forEach { PushManager.removeTag(it) }
    }

    /** Makes the gender and decade tags follow the saved birth data. */
    fun addBirthTags(allTags: List<String>?, birthInfo: BirthInfo?) {
        val wanted = birthTags(birthInfo)
        allTags?.filter { (it.startsWith(GENDER) || it.startsWith(BORN)) && it !in wanted }
            ?.forEach { PushManager.removeTag(it) }
        wanted.filter { allTags?.contains(it) != true }.forEach { PushManager.addTag(it) }
    }
}
