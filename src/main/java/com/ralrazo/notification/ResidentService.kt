/*
 * A daemon-based service that keeps a resident foreground notification. The notification channel
 * is created once in onCreate. Each start command reads an optional ParcelInfo model from the
 * intent, creates the notification and enters the foreground on the first start only, then updates
 * the model and reposts. Binding is not supported.
 */
package com.ralrazo.notification

import android.content.Intent
import android.os.IBinder
import app.notification.NotificationHelper
import app.notification.ResidentNotification
import app.parcel.ParcelInfo
import com.sdk.daemon.component.DaemonBaseService

/**
 * 前台通知常驻的后台服务
 */
class ResidentService : DaemonBaseService() {

    override fun onCreate() {
        super.onCreate()
        // The channel exists before any start command posts the notification.
        NotificationHelper.createNotificationChannel()
    }


    private var notifier: ResidentNotification? = null
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This is null when the intent is null or lacks the extra, and it is passed on as is.
        val parcelInfo = intent?.getParcelableExtra<ParcelInfo>("key_resident_notification_model")
        if (notifier == null) {
            // service 首次启动时创建通知
            notifier = ResidentNotification(parcelInfo).apply {
                // Foreground mode starts only once per service instance, and later start commands
                // reuse this notifier.
                startForegroundNotification(this@ResidentService)
            }
        }
        notifier?.setModel(parcelInfo)
        notifier?.show(this, true)
        // The restart behaviour is left to DaemonBaseService's return value.
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
