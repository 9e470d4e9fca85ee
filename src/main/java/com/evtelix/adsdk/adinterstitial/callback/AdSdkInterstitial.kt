/*
 * Declares the interstitial ad contract: a single show call plus an exposure-timeout error code.
 */
package com.evtelix.adsdk.adinterstitial.callback

import androidx.annotation.Keep

@Keep
interface AdSdkInterstitial {

    /**
     * 广告展示超时
     */
    companion object {
        @Keep
        const val ERR_CODE_TIMEOUT_FOR_EXPOSE = 1010
    }

    fun showAdInterstitial()

}
