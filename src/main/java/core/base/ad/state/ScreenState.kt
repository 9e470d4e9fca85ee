package core.base.ad.state

/**
 * Whether the lock-screen page counts the screen as locked: the page clears it when it shows and
 * sets it when it stops, and a new start then goes through LockLauncher.
 */
object ScreenState {
    @Volatile
    private var locked = false

    fun isLocked(): Boolean = locked

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }
}
