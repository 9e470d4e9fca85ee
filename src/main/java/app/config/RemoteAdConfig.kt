package app.config

import app.cache.VersionedJsonCache
import com.sdk.adsdk.entity.InitConfig

/**
 * The ad server's init config (InitConfig/Index), kept in memory and on disk so that a later start
 * reads it before its own request returns. Before any arrives, InitConfig's defaults apply.
 */
object RemoteAdConfig {
    private const val CACHE_KEY = "cache_key_ad_init_config"

    @Volatile
    private var config: InitConfig? = null

    private fun current(): InitConfig =
        config ?: (VersionedJsonCache.getBean(CACHE_KEY, InitConfig::class.java) ?: InitConfig()).also { config = it }

    fun update(value: InitConfig) {
        config = value
        VersionedJsonCache.putJson(CACHE_KEY, value)
    }

    /** The ad API's host as the server names it, or null. */
    fun getValidBaseUrl(): String? = current().serverDomain

    fun isInstallDialogEnabled(): Boolean = current().canShowAppInstallDialog == 1

    /** The server allows direct downloads on any network unless it sends 0. */
    fun isDirectDownloadDisabled(): Boolean = current().canTrafficDirectDownload == 0

    fun isDownloadConfirmEnabled(): Boolean = current().showDownloadConfirmDialog == 1

    /** GDT's channel number; zero or less means unset. */
    fun getChannel(): Int = current().gdtChannel
}
