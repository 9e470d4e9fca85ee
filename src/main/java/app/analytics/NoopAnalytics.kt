package app.analytics

/**
 * Analytics helper whose methods do nothing.
 */
object NoopAnalytics {
    /**
     * These calls have no effect, whatever the arguments.
     */
    fun init() {}
    fun setChannel(channel: String?) {}
    fun reset() {}
}
