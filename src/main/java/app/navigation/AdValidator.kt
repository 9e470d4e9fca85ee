package app.navigation

import app.ui.ValidityChecks

/**
 * Whether an ad can be shown: its link can be opened the way LinkRouter.openByType opens its
 * type, and now lies in its show period (seconds, 0 and 0 for always).
 */
object AdValidator {

    @JvmStatic
    fun isLinkValid(urlType: Int, url: String?): Boolean {
        return when (urlType) {
            1, 3 -> ValidityChecks.isHttpUrl(url)
            2 -> LinkRouter.isDeepLink(url)
            else -> false
        }
    }

    @JvmStatic
    fun isInPeriod(startTime: Long, endTime: Long): Boolean = ValidityChecks.isWithinTimeRange(startTime, endTime)
}
