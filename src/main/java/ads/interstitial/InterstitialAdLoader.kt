/*
 * Builds an interstitial ad loader from a fluent builder. The builder copies the activity,
 * listener and its own type value into the loader, and keeps the raw primary unit ID as the
 * loader's ad unit ID. It then turns the primary, secondary and backup unit IDs into an ordered
 * list of ad items and attaches them to an interstitial strategy as the loader's strategy. Setters
 * can be called in any order before build.
 */
package ads.interstitial

import android.app.Activity
import app.adrequest.AdRequest
import app.callback2.ResultListener
import com.sdk.adsdk.entity.AdInterstitialStrategy
import com.sdk.adsdk.entity.AdStrategy
import strings.StringUtils

class InterstitialAdLoader : AdRequest() {

    private var adType = 2 // 插屏广告类型
    private var adUnitId: String? = null // 插屏广告ad_unit_id

    /**
     * Reports the fixed value in adType, which nothing in this class reassigns, so the builder's
     * setAdType does not change it.
     */
    override val type: Int
        get() = adType

    /**
     * Returns the primary unit ID exactly as passed to the builder, even when blank or null.
     */
    fun getAdUnitId(): String? {
        return adUnitId
    }

    class InterstitialBuilder {
        private var activity: Activity? = null
        private var listener: ResultListener? = null
        private var primaryUnitId: String? = null    // 首位广告单元ID
        private var secondaryUnitId: String? = null  // 次位广告单元ID
        private var backupUnitId: String? = null      // 备选广告单元ID
        /**
         * Stays -1 unless setAdType is called.
         */
        private var adType: Int = -1

        fun build(): InterstitialAdLoader {
            val adLoader = InterstitialAdLoader().apply {
                this.activity = this@InterstitialBuilder.activity
                // count receives the builder's adType, which is -1 unless setAdType was called.
                this.count = this@InterstitialBuilder.adType
                this.listener = this@InterstitialBuilder.listener
                this.adUnitId = this@InterstitialBuilder.primaryUnitId
            }
            val adList: MutableList<AdStrategy.AdItem> = ArrayList()
            // 空白的广告单元ID不加入投放列表
            val primary: String? = primaryUnitId.let { if (it != null && !StringUtils.isBlank(it)) it else null }
            // Items are appended primary, secondary, backup, and that insertion order is the order
            // in the strategy's list.
            primary?.apply {
                adList.add(
                    AdStrategy.AdItem(1, this, 0, 5000,
                        0, 0, 3600, 0, true)
                )
            }
            val secondary: String? = secondaryUnitId.let { if (it != null && !StringUtils.isBlank(it)) it else null }
            secondary?.apply {
                adList.add(
                    AdStrategy.AdItem(1, this, 0, 5000,
                        0, 0, 3600, 0)
                )
            }
            // The backup item differs from the other two in its first and seventh arguments.
            val backup: String? = backupUnitId.let { if (it != null && !StringUtils.isBlank(it)) it else null }
            backup?.apply {
                adList.add(
                    AdStrategy.AdItem(2, this, 0, 5000,
                        0, 0, 2700, 0)
                )
            }
            // The total timeout is fixed at 10000 whatever the items are; if all three IDs are
            // blank, the strategy gets a null list instead of an empty one.
            AdInterstitialStrategy().apply {
                totalTimeout = 10000
                this.adList = if (adList.size > 0) adList else null
                adLoader.strategy = this
            }
            return adLoader
        }

        /**
         * Each setter returns the same builder for chaining, and a later call overwrites an
         * earlier value.
         */
        fun setActivity(activity: Activity?): InterstitialBuilder {
            this.activity = activity
            return this
        }

        fun setAdType(adType: Int): InterstitialBuilder {
            this.adType = adType
            return this
        }

        fun setListener(listener: ResultListener?): InterstitialBuilder {
            this.listener = listener
            return this
        }

        fun setSecondaryUnitId(secondaryUnitId: String?): InterstitialBuilder {
            this.secondaryUnitId = secondaryUnitId
            return this
        }

        fun setPrimaryUnitId(primaryUnitId: String?): InterstitialBuilder {
            this.primaryUnitId = primaryUnitId
            return this
        }

        fun setBackupUnitId(backupUnitId: String?): InterstitialBuilder {
            this.backupUnitId = backupUnitId
            return this
        }


    }
}
