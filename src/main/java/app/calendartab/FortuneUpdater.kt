/*
 * Requests the user's fortune from birth info that BirthdayReminder stores. It skips the request
 * when that info equals the last seen value and FortunePrefs says no request is due. A success
 * broadcasts an update intent, and a failure shows a toast.
 */
package app.calendartab

import android.content.Context
import android.content.Intent
import app.birthday.BirthdayReminder
import app.fortune.FortuneTabHelper
import app.fortune.model.BirthInfo
import app.prefs.FortunePrefs
import app.util2.ToastUtils
import com.evtelix.calendar.R

class FortuneUpdater(val context: Context?) {

    private var fortune: BirthInfo? = null

    fun fetchFortune() {
        val fortune = BirthdayReminder.loadUserInfo() ?: return
        // The field starts as null, so the first call with stored info always sends a request.
        val isSame = this.fortune == fortune
        this.fortune = fortune
        if (isSame && !FortunePrefs.shouldRequestFortune()) {
            return
        }
        FortuneTabHelper.fetchFortune(
            fortune,
            object : FortuneTabHelper.FortuneLoadListener {
                override fun onError() {
                    ToastUtils.show(R.string.fetch_fortune_failed)
                }

                // The context is nullable, so without one the success passes with no broadcast.
                override fun onSuccess() {
                    context?.sendBroadcast(Intent("com.evtelix.calendar.action.update_fortune"))
                }
            })
    }
}
