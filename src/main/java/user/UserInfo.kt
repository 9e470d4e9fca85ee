package user

import app.device.DeviceInfo

/**
 * The user as the content SDK knows them: an id that stays the same on this device.
 */
class UserInfo private constructor() {
    fun userId(): String = DeviceInfo.getUuid() ?: DeviceInfo.getAndroidId() ?: ""

    companion object {
        val instance: UserInfo by lazy { UserInfo() }
    }
}
