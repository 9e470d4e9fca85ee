/*
 * Keeps a resident notification up: each start command reads a model from the intent. The
 * controller is created and attached once, then every start pushes the model and shows the
 * notification.
 */
package com.evtelix.huangli.notification

import android.content.Intent
import android.os.IBinder
import com.evtelix.daemon.component.DaemonBaseService
import com.evtelix.huangli.notification.model.ResidentNotificationModel

class ResidentService : DaemonBaseService() {
    private var residentHelper: ResidentNotificationController? = null

    /**
     * Returning null means clients cannot bind to this service.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        NotificationUtils.onServiceCreate()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val model: ResidentNotificationModel? = intent?.getParcelableExtra("key_resident_notification_model")
        // Later starts reuse the controller and only update the model, which is null when the
        // intent or its extra is missing.
        if (residentHelper == null) {
            residentHelper = ResidentNotificationController(model)
            residentHelper?.attach(this)
        }

        residentHelper?.updateModel(model)
        residentHelper?.showNotification(
            this,
            true
        )
        return super.onStartCommand(intent, flags, startId)
    }

    companion object {

    }
}
