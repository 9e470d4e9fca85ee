package app.report

import ad.report.AdEventReporter

/**
 * The ad SDK's session heartbeat hands its reports on here: while the app is in front, the ad events
 * stored so far are sent at once rather than at the reporter's next poll.
 */
object SessionReporter {

    @JvmStatic
    fun flush(foreground: Boolean) {
        if (foreground) {
            AdEventReporter.uploadPendingEvents()
        }
    }
}
