/*
 * Holds the ad SDK start-up settings (endpoint base URLs, app name and channel, per-network app
 * ids and keys, and a DurationParser callback) as values that only this class can change.
 * AdConfigBuilder gathers the values through chained setters. build() then copies them into a new
 * AdConfig through the private setters, so outside code can only get an instance from the builder.
 * Every field is nullable and nothing here checks the values. Unset fields stay null, and each
 * consumer decides whether null or blank means skip.
 */
package ad.init

/**
 * The private constructor means build() is the only way to make an instance. The private setters
 * fix every value once build() returns.
 */
class AdConfig private constructor() {
    var validBaseUrl: String? = null
        private set
    var urgentBaseUrl: String? = null
        private set
    var appName: String? = null
        private set
    var appChannel: String? = null
        private set
    var bdAppKey: String? = null
        private set
    var gdtAppId: String? = null
        private set
    var csjAppId: String? = null
        private set
    var baiduAppId: String? = null
        private set
    var wxAppId: String? = null
        private set
    /**
     * CsjSdkManager.init calls onComplete() on this after TTAdSdk start, on both success and
     * failure.
     */
    var initCallback: DurationParser? = null
        private set

    /**
     * Each build() call creates a new AdConfig from the current values. Setter calls made
     * afterwards do not change configs that were already built, so one builder can produce several
     * configs.
     */
    class AdConfigBuilder {
        private var validBaseUrl: String? = null
        private var urgentBaseUrl: String? = null
        private var appName: String? = null
        private var appChannel: String? = null
        private var bdAppKey: String? = null
        private var gdtAppId: String? = null
        private var csjAppId: String? = null
        private var baiduAppId: String? = null
        private var wxAppId: String? = null
        private var initCallback: DurationParser? = null
        fun build(): AdConfig {
            val config = AdConfig()
            config.validBaseUrl = validBaseUrl
            config.urgentBaseUrl = urgentBaseUrl
            config.appName = appName
            config.appChannel = appChannel
            config.bdAppKey = bdAppKey
            config.gdtAppId = gdtAppId
            config.csjAppId = csjAppId
            config.baiduAppId = baiduAppId
            config.wxAppId = wxAppId
            config.initCallback = initCallback
            return config
        }

        /**
         * Every setter stores the value as given, including null or blank, and returns the same
         * builder so calls can be chained.
         */
        fun setValidBaseUrl(validBaseUrl: String?): AdConfigBuilder {
            this.validBaseUrl = validBaseUrl
            return this
        }

        fun setUrgentBaseUrl(urgentBaseUrl: String?): AdConfigBuilder {
            this.urgentBaseUrl = urgentBaseUrl
            return this
        }

        fun setAppName(appName: String?): AdConfigBuilder {
            this.appName = appName
            return this
        }

        fun setAppChannel(appChannel: String?): AdConfigBuilder {
            this.appChannel = appChannel
            return this
        }

        fun setBdAppKey(bdAppKey: String?): AdConfigBuilder {
            this.bdAppKey = bdAppKey
            return this
        }

        fun setGdtAppId(gdtAppId: String?): AdConfigBuilder {
            this.gdtAppId = gdtAppId
            return this
        }

        fun setCsjAppId(csjAppId: String?): AdConfigBuilder {
            this.csjAppId = csjAppId
            return this
        }

        fun setBaiduAppId(baiduAppId: String?): AdConfigBuilder {
            this.baiduAppId = baiduAppId
            return this
        }

        fun setWxAppId(wxAppId: String?): AdConfigBuilder {
            this.wxAppId = wxAppId
            return this
        }

        fun setInitCallback(initCallback: DurationParser?): AdConfigBuilder {
            this.initCallback = initCallback
            return this
        }
    }
}
