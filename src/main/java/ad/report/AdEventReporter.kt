/*
 * Stores ad events in a local database and uploads them to the server in batches, marking uploaded
 * rows as reported. recordEvent inserts a row on a background thread and raises pendingCount.
 * start uploads the stored unreported events once and then launches a HandlerThread; every 10
 * seconds, while pendingCount is positive, it reads unreported events and uploads up to 100 of
 * them. A successful response flags that batch as reported and writes the flag back, which lowers
 * pendingCount. Rows already flagged reported are deleted on the next uploadPendingEvents pass.
 */
package ad.report

import android.os.Handler
import android.os.HandlerThread
import util.collection.CollectionUtils
import com.sdk.adsdk.database.AdSdkDb
import com.sdk.adsdk.database.report.AdEvent
import com.sdk.adsdk.http.AbsCallback
import com.sdk.adsdk.http.AdSdkHttp
import com.sdk.adsdk.http.Call
import com.sdk.adsdk.http.api.AdSdkApi
import com.sdk.adsdk.http.bean.Response
import ad.init.AppIdentity
import request.HttpRequestHelper
import app.thread.ThreadUtils
import app.util.subListClamped

object AdEventReporter {
    /**
     * Set once by initHandler; a non-null value means the polling loop already exists, so repeated
     * start calls add no second thread.
     */
    @JvmStatic
    private var handler: Handler? = null

    // 数据库中尚未上报的事件数
    @JvmStatic
    @Volatile
    private var pendingCount: Int = 0

    /**
     * Returns at once because the insert runs on the ThreadUtils executor, so eventTime is read
     * when that task runs, not when this is called.
     */
    fun recordEvent(
        invokeUniqueId: String?,
        adPos: Int,
        adRuleId: Int,
        adSource: Int,
        adId: String? = null,
        eventType: Int,
        extra: String? = null
    ) {
        ThreadUtils.execute {
            insertEvent(
                invokeUniqueId = invokeUniqueId,
                adPos = adPos,
                adRuleId = adRuleId,
                adSource = adSource,
                adId = adId,
                eventType = eventType,
                extra = extra
            )
        }
    }

    private fun insertEvent(
        invokeUniqueId: String?,
        adPos: Int,
        adRuleId: Int,
        adSource: Int,
        adId: String?,
        eventType: Int,
        extra: String?
    ) {
        val event = AdEvent().apply {
            this.invokeUniqueId = invokeUniqueId
            this.appId = AppIdentity.getAppId()

            this.adPos = adPos
            this.adRuleId = adRuleId
            this.adSource = adSource
            this.adId = adId
            this.eventType = eventType
            this.eventTime = System.currentTimeMillis()
            this.extra = extra
        }
        // The DAO returns the new row id; a missing database, a null DAO or a thrown exception all
        // give null here, and the counter stays unchanged.
        val id = runCatching { AdSdkDb.getInstance()?.adEventDao()?.insertEvent(event) }
            .getOrNull()
        if (id != null && id > 0) {
            pendingCount += 1
        }
    }

    private fun updateEvents(events: List<AdEvent>) {
        // The DAO returns the number of rows changed. For example, a batch of 100 with all 100
        // rows updated lowers pendingCount by 100.
        val updated = runCatching { AdSdkDb.getInstance()?.adEventDao()?.updateEvents(events) }
            .getOrNull()
        if (updated != null && updated > 0) {
            pendingCount -= updated
        }
    }

    fun start() {
        ThreadUtils.execute { uploadPendingEvents() }
        initHandler()
    }

    // 每 10 秒检查一次是否有待上报的事件
    private fun initHandler() {
        if (handler != null) return

        val thread = HandlerThread("ReportAdEvent").apply { start() }
        // The message content is ignored; each run schedules the next one, so the loop keeps
        // ticking even when nothing is pending.
        handler = Handler(thread.looper) { msg ->
            if (pendingCount > 0) {
                val events = runCatching { AdSdkDb.getInstance()?.adEventDao()?.getUnreportedEvents() }
                    .getOrNull()
                if (!events.isNullOrEmpty()) {
                    uploadBatch(CollectionUtils.toList(events))
                }
            }
            handler?.sendEmptyMessageDelayed(0, 10 * 1000L)
            true
        }.apply {
            sendEmptyMessageDelayed(0, 10 * 1000L)
        }
    }

    @JvmStatic
    fun uploadPendingEvents() {
        val events = runCatching { AdSdkDb.getInstance()?.adEventDao()?.getAllEvents() }
            .getOrNull()
        // An empty table or a failed read stops here, and nothing is deleted.
        if (events.isNullOrEmpty()) return

        val deletable = mutableListOf<AdEvent>()
        val pending = mutableListOf<AdEvent>()
        events.filterNotNull().forEach { event ->
            if (event.reported) {
                deletable.add(event)
            } else {
                pending.add(event)
            }
        }

        pendingCount += pending.size
        uploadBatch(pending)

        // Deletes rows that an earlier successful upload flagged as reported; it runs after the
        // upload is only enqueued, and any failure is swallowed.
        runCatching { AdSdkDb.getInstance()?.adEventDao()?.deleteEvents(deletable) }
    }

    // 每次最多上报 100 条
    private fun uploadBatch(events: List<AdEvent>) {
        // Takes at most the first 100 events; with 250 pending, 100 go now and the rest wait for
        // later ticks. A null result aborts the upload.
        val batch = events.subListClamped(0, 100) ?: return
        val requestBody = HttpRequestHelper.toRequestBody(batch)
        AdSdkApi.get().reportAdEvent(requestBody).enqueue(ReportCallback(batch))
    }

    private class ReportCallback(
        private val events: List<AdEvent>,
    ) : AbsCallback<Response<Any>>() {
        override fun onResponse(call: Call<Response<Any>>, response: Response<Any>?) {
            // Only an OK response marks the batch; otherwise the rows stay unreported and a later
            // poll sends them again.
            if (response != null && AdSdkHttp.responseOK(response)) {
                markEventsReported(events)
            }
        }
    }

    private fun markEventsReported(list: List<AdEvent>?) {
        if (list.isNullOrEmpty()) return

        // apply changes the same AdEvent objects, and the update then writes the flag to the
        // database off the callback thread.
        val toUpdate = list.map { it.apply { reported = true } }
        ThreadUtils.execute { updateEvents(toUpdate) }
    }
}
