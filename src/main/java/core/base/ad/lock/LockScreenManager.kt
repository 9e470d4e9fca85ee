package core.base.ad.lock

/**
 * The lock-screen page's state: showing from onShow until the user unlocks.
 */
class LockScreenManager private constructor() {
    @Volatile
    private var showing = false

    fun onShow() {
        showing = true
    }

    fun onUnlock() {
        showing = false
    }

    companion object {
        private val instance = LockScreenManager()

        fun get(): LockScreenManager? = instance
    }
}
