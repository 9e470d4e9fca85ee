/*
 * Serves a self-hosted interstitial from a locally cached list instead of a network SDK. doLoad
 * scans the list on the IO scheduler for the first usable entry. On the main thread it then marks
 * the ad loaded and preloads its image, ending in success with the image info or in failure code
 * 901 or 902. Per-entry daily show counts live in a database table: getShowTimes reads today's
 * count, and recordShow increments it on a background thread. The daily limit therefore only
 * counts shows for which recordShow was called.
 */
package ad.loader

import ad.event.AdEventCallback
import ad.feed2.PrivateFeedAd
import ad.render.AdRenderer
import android.annotation.SuppressLint
import app.adrequest.AdRequest
import app.ads.loader.AbstractAdLoader
import app.ads.loader.AdLoader
import app.cache.VersionedJsonCache
import app.ui.isSameDayMillis
import app.ui.ValidityChecks
import app.util2.ImageInfo
import app.util2.ImageLoadListener
import app.util2.ImageLoader
import com.sdk.adsdk.database.AdSdkDb
import com.sdk.adsdk.database.interstitial.AdPrivateRecord
import com.sdk.adsdk.entity.AdPrivate
import com.sdk.adsdk.entity.AdStrategy
import mainthread.MainThreadScheduler
import io.reactivex.Maybe as AsyncSource
import schedulers.IoScheduler
import app.thread.ThreadUtils

class PrivateInterstitialLoader(
    mAdItem: AdStrategy.AdItem,
    mAdConfig: AdRequest,
    listener: AdLoader.AdLoadListener?,
    reporter: AdEventCallback?,
    forShow: Boolean
) : AbstractAdLoader<AdPrivate>(mAdItem, mAdConfig, listener, reporter, forShow) {

    /**
     * True only when the current time falls on a different calendar day from loadTime, as judged
     * by isSameDayMillis.
     */
    override fun isAvailable(): Boolean = !isSameDayMillis(System.currentTimeMillis(), loadTime)

    @SuppressLint("CheckResult")
    override fun doLoad(reason: String?) {
        // The scan runs on the IO scheduler because getShowTimes queries the database for each
        // candidate entry.
        AsyncSource.create<AdPrivate> { emitter ->
            val list = VersionedJsonCache.getList(
                "cache_key_ad_interstitial_private",
                AdPrivate::class.java
            )
            var target: AdPrivate? = null
            if (list != null) {
                for (entity in list) {
                    if (entity == null) {
                        continue
                    }
                    val imgUrl: String? = entity.imgUrl
                    // An entry qualifies only with a non-blank image URL, a valid target, a
                    // current time window and fewer shows today than dailyLimit. For example,
                    // dailyLimit 3 with 3 shows today is skipped. The first match in list order
                    // wins.
                    if (imgUrl != null && !imgUrl.isBlank()
                        && ValidityChecks.isValidSlot(
                            entity.urlType,
                            entity.url
                        )
                        && ValidityChecks.isWithinTimeRange(
                            entity.startTime,
                            entity.endTime
                        ) && (entity.dailyLimit > getShowTimes(
                            entity
                        ))
                    ) {
                        target = entity
                        break
                    }
                }
            }
            if (target != null) {
                emitter.onSuccess(target)
                emitter.onComplete()
            } else {
                // A null list, an empty list or no qualifying entry all end here, and the error
                // handler turns this into code 901.
                emitter.onError(Throwable())
            }
        }
            .subscribeOn(IoScheduler.get())
            .observeOn(MainThreadScheduler.get())
            .subscribe(
                { data: AdPrivate ->
                    onAdLoaded()

                    // onAdLoaded has already fired, but fetch success waits for the image so the
                    // renderer gets a preloaded picture. An invalid result or a failed preload
                    // gives 902.
                    ImageLoader.preloadWithCallback(
                        mAdConfig.activity,
                        data.imgUrl,
                        object : ImageLoadListener {
                            override fun onLoaded(preloadStatus: ImageInfo) {
                                if (preloadStatus.valid) {
                                    onFetchSuccess(
                                        data,
                                        mutableListOf(
                                            preloadStatus
                                        )
                                    )
                                } else {
                                    onFetchFailed(
                                        902
                                    )
                                }
                            }

                            override fun onFailed() {
                                onFetchFailed(
                                    902
                                )
                            }
                        })
                },
                { onFetchFailed(901) })
    }

    override fun getErrorCode(): Int = 903

    override fun createCreator(): AdRenderer<AdPrivate> {
        return PrivateFeedAd(
            9,
            mAdItem,
            mAdConfig,
            reporter
        )
    }

    companion object {
        /**
         * Number of times the ad was shown today, 0 if it has no record or the record is from another day.
         */
        private fun getShowTimes(entity: AdPrivate): Int {
            var record: AdPrivateRecord? = null
            // Database errors are swallowed, so an unreadable record counts as zero shows and does
            // not block the entry.
            try {
                record = AdSdkDb.getInstance()?.adPrivateRecordDao()?.findById(entity.id)
            } catch (e: Throwable) {
            }
            if (record == null) {
                return 0
            }
            return if (isSameDayMillis(System.currentTimeMillis(), record.timestamp)) record.showTimes else 0
        }

        fun recordShow(entity: AdPrivate?) {
            if (entity == null) {
                return
            }
            ThreadUtils.execute {
                try {
                    val showTimes = getShowTimes(entity)
                    val record = AdPrivateRecord()
                    record.id = entity.id
                    // A record from an earlier day reads as 0, so the first show of a new day
                    // stores 1 with a fresh timestamp, which restarts the daily count.
                    record.showTimes = showTimes + 1
                    record.timestamp = System.currentTimeMillis()
                    AdSdkDb.getInstance()?.adPrivateRecordDao()?.insert(record)
                } catch (e: Throwable) {
                }
            }
        }
    }
}
