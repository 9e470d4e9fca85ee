/*
 * Runs startup work on the main looper, chosen by message code. Some codes act directly on the
 * main thread, while service start, the permission request and the database upgrade are handed to
 * ThreadUtils.execute. The activity is held only weakly, so queued messages do not keep it
 * reachable. The permission request ends in onPermissionsResult, which logs a granted, denied or
 * unknown analytics status for each permission and sets the matching widget flags.
 */
package app.ui.permission

import android.Manifest
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.calendar.db.AlmanacDictionary
import app.calendar.db.CalendarDbUtils
import app.fortune.FortuneTabHelper
import app.fortune.WeatherHelper
import app.notification.NotificationHelper
import app.permission2.PermissionManager
import analytics.Analytics
import appbase.AppContextHolder
import celebrity.CelebrityHelper
import com.ralrazo.home.view.HomeActivity
import com.ralrazo.reminder.alert.AlertService
import java.lang.ref.WeakReference
import localpush.FortuneGuideNotifier
import callback.PermissionResultCallback
import startup.config.ConfigRepository
import app.thread.ThreadUtils
import util.collection.ArrayUtils
import widget.WidgetUpdater

class MainHandler(activity: HomeActivity) : Handler(Looper.getMainLooper()) {
    /**
     * Read once per START_SERVICE message; if the activity has already been collected, that
     * message does nothing.
     */
    val activityRef: WeakReference<HomeActivity>

    init {
        this.activityRef = WeakReference<HomeActivity>(activity)
    }

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MAIN_START_SERVICE -> {
                val activity: HomeActivity? = this.activityRef.get()
                if (activity != null) {
                    ThreadUtils.execute { startServices(activity) }
                }
            }

            MAIN_REQUEST_DB -> {
                ConfigRepository.requestDbFiles()
                ConfigRepository.requestFestivals()
            }

            MAIN_REQUEST_CONFIG_SMALL -> ConfigRepository.requestCommonConfig()
            // The fortune guide notification appears only when notifications are allowed, the
            // guide is due and the user is not logged in. Otherwise the message is dropped.
            MAIN_UPDATE_NOTIFICATION -> if (NotificationHelper.areNotificationsAllowed() && FortuneGuideNotifier
                    .shouldShowGuide() && !FortuneGuideNotifier.isLoggedIn()
            ) {
                FortuneGuideNotifier.showFortuneGuideNotification()
            }

            MAIN_REQUEST_CONFIG -> ConfigRepository.requestStartupConfig(false)
            MAIN_REQUEST_PERMISSION -> ThreadUtils.execute { requestAllPermissions() }
            MAIN_UPDATE_DB -> ThreadUtils.execute { upgradeDatabase() }
            MAIN_START_CELEBRITY -> CelebrityHelper.loadCelebrityInfo()
            else -> {}
        }
    }

    companion object {
        /**
         * Message codes for handleMessage. They must stay distinct, and any code outside 1 to 8 is
         * ignored by the empty else branch.
         */
        const val MAIN_START_SERVICE = 1
        const val MAIN_REQUEST_DB = 2
        const val MAIN_REQUEST_CONFIG_SMALL = 3
        const val MAIN_UPDATE_NOTIFICATION = 4
        const val MAIN_REQUEST_CONFIG = 5
        const val MAIN_REQUEST_PERMISSION = 6
        const val MAIN_UPDATE_DB = 7
        const val MAIN_START_CELEBRITY = 8

        /**
         * Analytics event names, each logged with one of the status values below.
         */
        const val ANALYTICS_PERMISSION_NOTIFICATION = "permission_notification"
        const val ANALYTICS_PERMISSION_PHONE = "permission_phone"
        const val ANALYTICS_PERMISSION_STORAGE = "permission_storage"
        const val ANALYTICS_PERMISSION_LOCATION = "permission_location"

        const val STATUS_GRANTED = "granted"
        const val STATUS_DENIED = "denied"
        const val STATUS_UNKNOWN = "unknown"

        /**
         * Called from START_SERVICE on a ThreadUtils thread. Weather, the fortune cache and the
         * resident notification are started before the alert service is launched.
         */
        fun startServices(activity: HomeActivity) {
            WeatherHelper.loadWeather()
            FortuneTabHelper.refreshCache()
            NotificationHelper.loadAndShowResidentNotification()
            AlertService.launchService(activity)
        }

        /**
         * The notification event is logged right after the request call, without waiting for the
         * permission result, and reflects only the current notification setting.
         */
        fun requestAllPermissions() {
            PermissionManager.requestPhoneAndStorage(AppContextHolder.getContext(),
                PermissionResultCallback { granted: Array<String?>?, denied: Array<String?>? ->
                    onPermissionsResult(granted, denied)
                })
            Analytics.onEvent(
                ANALYTICS_PERMISSION_NOTIFICATION,
                if (NotificationHelper.areNotificationsAllowed()) STATUS_GRANTED else STATUS_DENIED
            )
        }

        /**
         * Each permission gets one of three statuses: granted if it is in granted, else denied if
         * it is in denied, else unknown, which also covers null arrays. Example: granted
         * [READ_PHONE_STATE] with null denied gives phone granted, storage unknown and location
         * unknown. Storage is judged only by WRITE_EXTERNAL_STORAGE and location only by
         * ACCESS_FINE_LOCATION.
         */
        fun onPermissionsResult(granted: Array<String?>?, denied: Array<String?>?) {
            val phoneGranted: Boolean = granted != null && ArrayUtils.contains(
                granted,
                Manifest.permission.READ_PHONE_STATE
            )
            Analytics.onEvent(
                ANALYTICS_PERMISSION_PHONE,
                if (phoneGranted) STATUS_GRANTED else if (denied != null && ArrayUtils.contains(
                        denied,
                        Manifest.permission.READ_PHONE_STATE
                    )
                ) STATUS_DENIED else STATUS_UNKNOWN
            )
            // These per-permission flags are set after handlePhoneStorageResult has already
            // written phone and storage, so they decide the final values.
            WidgetUpdater.setPhoneGranted(phoneGranted)
            val storageGranted: Boolean = granted != null && ArrayUtils.contains(
                granted,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            Analytics.onEvent(
                ANALYTICS_PERMISSION_STORAGE,
                if (storageGranted) STATUS_GRANTED else if (denied != null && ArrayUtils.contains(
                        denied,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) STATUS_DENIED else STATUS_UNKNOWN
            )
            WidgetUpdater.setStorageGranted(storageGranted)
            val locationGranted: Boolean = granted != null && ArrayUtils.contains(
                granted,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            Analytics.onEvent(
                ANALYTICS_PERMISSION_LOCATION,
                if (locationGranted) STATUS_GRANTED else if (denied != null && ArrayUtils.contains(
                        denied,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) STATUS_DENIED else STATUS_UNKNOWN
            )
            WidgetUpdater.setLocationGranted(locationGranted)
        }

        fun upgradeDatabase() {
            // If no writable database is returned, both table initialisations are skipped;
            // otherwise the hour data is set up before the translation data.
            val db: SQLiteDatabase? =
                CalendarDbUtils.getWritableDatabase(AppContextHolder.getContext())
            if (db != null) {
                AlmanacDictionary.initHuangliHour(AppContextHolder.getContext(), db)
                AlmanacDictionary.initHuangliTrans(AppContextHolder.getContext(), db)
            }
        }
    }
}
