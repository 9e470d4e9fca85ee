/*
 * Decides how often to ask the server whether the calendar may be used, and keeps the answer in
 * the preferences_security_manager preferences. checkSecurityIfNeeded compares the stored flag and
 * last success time against now before sending the check. SecurityCheckCallback stores the
 * response and the time, and isBlocked and hasSecurityFlag read the flag back.
 */
package startup.config

import app.api.ApiProvider
import app.util2.SharedPrefsHelper
import com.base.http.AbsCallback
import com.base.http.Call

/**
 * 安全检查
 */
object SecurityCheckManager {
    /**
     * 检查是否需要进行安全检查
     */
    fun checkSecurityIfNeeded() {
        val isNotActive = hasSecurityFlag()

        val now = System.currentTimeMillis()

        // With the default of 0, the first check is always due, since the elapsed time then equals
        // now.
        val lastSuccessTime = SharedPrefsHelper.getValue("preferences_security_manager", "key_last_check_success_time", 0L)

        // 判断是否需要进行检查：有标记时间隔一天，否则间隔七天
        val needsCheck = if (isNotActive) {
            now - lastSuccessTime >= 86400000L
        } else {
            now - lastSuccessTime >= 604800000L
        }

        if (needsCheck) {
            // 从服务器请求是否允许使用日历
            ApiProvider.getApi().checkCalendar().enqueue(SecurityCheckCallback(now))
        }
    }

    /**
     *
     * @return 是否阻止用户使用日历
     */
    fun isBlocked(): Boolean {
        // Only the value "2" blocks. hasSecurityFlag also counts "1", and the default "0" counts
        // as neither.
        val result = SharedPrefsHelper.getValue("preferences_security_manager", "key_is_app_not_active", "0")

        return "2" == result
    }

    fun hasSecurityFlag(): Boolean {
        val isAppNotActive =
            SharedPrefsHelper.getValue("preferences_security_manager", "key_is_app_not_active", "0")

        return "1" == isAppNotActive || "2" == isAppNotActive
    }

    class SecurityCheckCallback(private val checkTime: Long) : AbsCallback<String>() {
        public override fun onResponse(call: Call<String>?, response: String?) {
            val editor = SharedPrefsHelper.editor("preferences_security_manager")
            if (editor != null) {
                // Stores the time taken when the check was sent, not when the answer arrived,
                // along with the response string as received. A null editor saves nothing, so the
                // next call checks again.
                val now = checkTime

                editor.putString("key_is_app_not_active", response)
                editor.putLong("key_last_check_success_time", now)
                editor.commit()
            }
        }

        public override fun onFailure(call: Call<String>?, t: Throwable?) {
            // 失败时不更新任何状态
        }
    }
}
