/*
 * Simple checks for http URLs, time windows and slot numbers.
 */
package app.ui

object ValidityChecks {
    fun isHttpUrl(url: String?): Boolean {
        if (url == null || url.isBlank()) return false
        return url.startsWith("http://", true) ||
               url.startsWith("https://", true)
    }

    fun isWithinTimeRange(start: Long, end: Long): Boolean {
        // Both bounds 0 means no window, so the check always passes; otherwise the bounds are in
        // seconds, e.g. start 100 and end 200 accept a current second from 100 to 200 inclusive.
        if (start == 0L && end == 0L) return true
        if (start >= end) return false
        val now = System.currentTimeMillis() / 1000
        return now in start..end
    }

    fun isValidSlot(slotNum: Int, slotId: String?): Boolean {
        return slotId != null && !slotId.isBlank() && slotNum >= 1 && slotNum < 4
    }
}
