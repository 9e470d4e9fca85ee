/*
 * Runs the app's configuration requests and applies what they return: database files, festival
 * details, common config and startup config. Each requestX method wraps its loadX in an RxSingle
 * that is subscribed on the IO scheduler. loadX sends the locally held data versions and enqueues
 * a callback, which ends the Single with the response data or an error. A success handler then
 * writes the data into caches and stores. Only the startup result is observed on the main thread,
 * and its error path retries once against a fixed address. The object also keeps the last success
 * times and the link whitelist read by isInWhitelist.
 */
package startup.config

import android.content.Intent
import app.api.ApiProvider
import app.api.ApiService
import app.cache.VersionedJsonCache
import app.calendar.day.DayInfoCache
import app.calendar.db.AlmanacDictionary
import app.calendar.db.CityDatabase
import appbase.AppContextHolder
import app.daemon.DaemonManager
import app.login.LoginManager
import app.navigation.CalendarUtils
import app.observer.BaseSingleObserver
import app.prefs.CommonConfigPrefs
import app.prefs.StartupConfigStore
import com.base.http.AbsCallback
import com.base.http.BaseHttp
import com.base.http.Call
import com.base.http.Callback
import com.base.http.bean.Response
import com.evtelix.http.bean.VerData
import com.ralrazo.database.DreamDbHelper
import com.ralrazo.http.entity.CommonConfig
import com.ralrazo.http.entity.DBFileEntity
import com.ralrazo.http.entity.FestivalEntity
import com.ralrazo.http.entity.StartupConfig
import data.lunar.FestivalDetailStore
import lunar.LunarCalendar2
import schedulers.IoScheduler
import tabconfig.TabConfig
import mainthread.MainThreadScheduler
import rx.RxSingle
import io.reactivex.SingleEmitter as SingleEmitter2

/**
 * 配置请求仓库类，负责各种配置请求的具体执行
 * 包括数据库文件、节日、常用配置、启动配置等请求
 */
object ConfigRepository {
    /**
     * Both times are milliseconds since the epoch, set by the success handlers and held only in
     * memory. A value of 0 means no success yet, which isCacheValid treats as invalid.
     */
    private var lastStartupTime: Long = 0
    private var lastCommonConfigTime: Long = 0
    /**
     * Stays null until CommonConfigSuccessHandler calls setWhitelist after a successful common
     * config response. While it is null, isInWhitelist returns false for every link.
     */
    private var whitelist: List<String?>? = null

    fun setWhitelist(whitelist: List<String?>?) {
        ConfigRepository.whitelist = whitelist
    }

    /**
     * 请求DB文件下载
     */
    fun requestDbFiles() {
        // Subscribing starts the request at once. DbFileSuccessHandler receives the result on an
        // IO thread.
        RxSingle.create<DBFileEntity> { emitter: SingleEmitter2<DBFileEntity> -> loadDbFiles(emitter) }
            .subscribeOn(IoScheduler.get())
            .observeOn(IoScheduler.get())
            .subscribe(DbFileSuccessHandler())
    }

    fun loadDbFiles(emitter: SingleEmitter2<DBFileEntity>) {
        val params = mapOf(
            "verCity" to CityDatabase.getDataVersion().toString(),
            "verDream" to DreamDbHelper.getDataVersion().toString()
        )

        ApiProvider.getApi().fetchDbFile(params)
            .enqueue(DbFileCallback(emitter))
    }

    /**
     * 请求节日数据
     */
    fun requestFestivals() {
        RxSingle.create<VerData<List<FestivalEntity.FestivalItem>>> { emitter: SingleEmitter2<VerData<List<FestivalEntity.FestivalItem>>> ->
            loadFestivals(emitter)
        }
            .subscribeOn(IoScheduler.get())
            .observeOn(IoScheduler.get())
            .subscribe(FestivalSuccessHandler())
    }

    fun loadFestivals(emitter: SingleEmitter2<VerData<List<FestivalEntity.FestivalItem>>>) {
        // 获取节日版本信息。
        val fesVer = FestivalDetailStore.getDetailVersion().toString()

        ApiProvider.getApi().fetchFesDetail(fesVer)
            .enqueue(FestivalCallback(emitter))
    }


    fun getLastCommonConfigTime(): Long {
        return lastCommonConfigTime
    }

    fun setLastCommonConfigTime(lastCommonConfigTime: Long) {
        ConfigRepository.lastCommonConfigTime = lastCommonConfigTime
    }

    fun getLastStartupTime(): Long {
        return lastStartupTime
    }

    fun setLastStartupTime(lastStartupTime: Long) {
        ConfigRepository.lastStartupTime = lastStartupTime
    }

    /**
     * 请求常用配置
     */
    fun requestCommonConfig() {
        RxSingle.create<CommonConfig> { emitter: SingleEmitter2<CommonConfig> -> loadCommonConfig(emitter) }
            .subscribeOn(IoScheduler.get())
            .observeOn(IoScheduler.get())
            .subscribe(CommonConfigSuccessHandler())
    }

    fun loadCommonConfig(emitter: SingleEmitter2<CommonConfig>) {
        val cache = VersionedJsonCache

        // The key cache_key_deeplink_whitelist is also the key under which
        // CommonConfigSuccessHandler stores the deep link whitelist from the response.
        val params = hashMapOf(
            "passid" to LoginManager.getToken(),
            "verDeepLinkWhiteList" to cache.getVer("cache_key_deeplink_whitelist").toString(),
            "verSolarTerms" to cache.getVer("cache_key_solar_terms").toString(),
            "verLunar" to cache.getVer("cache_key_lunar_data").toString(),
            "varAlmanac" to AlmanacDictionary.getHuangliDataVersion().toString()
        )

        ApiProvider.getApi().fetchCommonConfig(params)
            .enqueue(CommonConfigCallback(emitter))
    }

    /**
     * 请求启动配置
     *
     * @param requestFixed 是否使用固定地址请求
     */
    fun requestStartupConfig(requestFixed: Boolean) {
        // Unlike the other requests, the result is observed on the main thread, so
        // StartupConfigSuccessHandler, including its retry call, runs there.
        RxSingle.create<StartupConfig> { emitter: SingleEmitter2<StartupConfig> ->
            loadStartupConfig(requestFixed, emitter)
        }
            .subscribeOn(IoScheduler.get())
            .observeOn(MainThreadScheduler.get())
            .subscribe(StartupConfigSuccessHandler(requestFixed))
    }

    fun loadStartupConfig(requestFixed: Boolean, emitter: SingleEmitter2<StartupConfig>) {
        val params = hashMapOf(
            "passid" to LoginManager.getToken(),

            "verTabs" to VersionedJsonCache.getVer("cache_key_tab_data").toString()
        )

        // When requestFixed is true, the request goes to a fixed address instead of ApiService's
        // current base URL. The error retry in StartupConfigSuccessHandler passes true.
        val baseUrl = if (requestFixed) "https://203.0.113.10/ryapp/v0/home?request_type=app" else ApiService.getBaseUrl()

        ApiProvider.getApi().fetchStartupConfig(params, baseUrl)
            .enqueue(StartupConfigCallback(emitter))
    }

    /**
     * 检查缓存是否有效
     *
     * @param lastUpdateTime 最后更新时间
     * @return 是否有效
     */
    fun isCacheValid(lastUpdateTime: Long): Boolean {
        // A time of 0 or less, such as the initial value of the last-success fields, never counts
        // as valid.
        if (lastUpdateTime <= 0) {
            return false
        }

        val now = System.currentTimeMillis()
        // Valid only when the update fell on the same calendar day as now and at most the stored
        // valid period ago. Example: updated at 09:00, now 09:30, period 3600000 gives a duration
        // of 1800000, which lies inside 0..3600000, so the result is true. An update late
        // yesterday is false whatever the period.
        if (CalendarUtils.isSameDay(lastUpdateTime, now)) {
            val validTime = StartupConfigStore.getDataValidPeriod()
            val duration = now - lastUpdateTime

            return duration in 0..validTime
        }

        return false
    }

    fun isInWhitelist(link: String?): Boolean {
        if (link == null || link.isBlank()) {
            return false
        }

        val list = whitelist
        if (list != null) {
            for (item in list) {
                // Matches by substring, so a link matches when it contains any non-blank entry
                // anywhere in it; for example, entry "abc" matches link "xabcy". Null and blank
                // entries are skipped.
                if (item != null && !item.isBlank() && link.contains(item)) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * 更新基础URL
     */
    fun updateBaseUrl() {
        var serverDomain: String? = StartupConfigStore.getServerDomain()

        if (serverDomain != null) {
            serverDomain =
                if (serverDomain.startsWith("http://", true) || serverDomain.startsWith(
                        "https://",
                        true
                    )
                ) serverDomain else null

            if (serverDomain != null) {
                val apiUrls = ApiService.ApiUrls

                // The base URL is the domain plus the fixed home request path, while the host URL
                // is the bare domain.
                apiUrls.setBaseUrl(serverDomain + "/ryapp/v0/home?request_type=app")
                apiUrls.setHostUrl(serverDomain)
            }
        }
    }

    class DbFileCallback(private val emitter: SingleEmitter2<DBFileEntity>) :
        Callback<Response<DBFileEntity>> {
        override fun onResponse(
            call: Call<Response<DBFileEntity>>?,
            response: Response<DBFileEntity>?
        ) {
            // The Single succeeds only when the response exists, BaseHttp.responseOK accepts it
            // and its data is non-null. Every other case ends in a bare Exception, so the observer
            // cannot tell which check failed.
            if (response != null) {
                val validResponse =
                    response.takeIf { BaseHttp.responseOK(it) }
                if (validResponse != null) {
                    val data = validResponse.data
                    if (data != null) {
                        emitter.onSuccess(data)
                        return
                    }
                }
            }

            emitter.onError(Exception())
        }

        override fun onFailure(call: Call<Response<DBFileEntity>>?, t: Throwable?) {
            // A transport failure is passed on as is, and a null throwable is replaced with a
            // plain Exception, so onError always gets a value.
            emitter.onError(t ?: Exception())
        }
    }

    class DbFileSuccessHandler : BaseSingleObserver<DBFileEntity>() {
        override fun onSuccess(entity: DBFileEntity) {
            // Both updates run on the IO thread, the dream database first and then the city
            // database.
            DreamDbHelper.downloadDatabaseUpdate(entity.dreamFile)
            CityDatabase.updateDatabase(entity.cityFile)
        }
    }

    class FestivalCallback(private val emitter: SingleEmitter2<VerData<List<FestivalEntity.FestivalItem>>>) :
        Callback<Response<FestivalEntity>> {
        override fun onResponse(
            call: Call<Response<FestivalEntity>>?,
            response: Response<FestivalEntity>?
        ) {
            // The checks are the same as in DbFileCallback, plus a non-null fesDetail. The value
            // emitted is that field, not the whole entity.
            if (response != null) {
                val validResponse =
                    response.takeIf { BaseHttp.responseOK(it) }
                if (validResponse != null) {
                    val data = validResponse.data
                    if (data != null) {
                        val detail = data.fesDetail
                        if (detail != null) {
                            emitter.onSuccess(detail)
                            return
                        }
                    }
                }
            }

            emitter.onError(Exception())
        }

        override fun onFailure(call: Call<Response<FestivalEntity>>?, t: Throwable?) {
            emitter.onError(t ?: Exception())
        }
    }

    class FestivalSuccessHandler : BaseSingleObserver<VerData<List<FestivalEntity.FestivalItem>>>() {
        override fun onSuccess(fesDetail: VerData<List<FestivalEntity.FestivalItem>>) {
            FestivalDetailStore.updateFestivalDetails(
                fesDetail
            )
        }
    }


    class CommonConfigCallback(private val emitter: SingleEmitter2<CommonConfig>) :
        Callback<Response<CommonConfig>> {
        override fun onResponse(
            call: Call<Response<CommonConfig>>?,
            response: Response<CommonConfig>?
        ) {
            if (response != null) {
                val validResponse =
                    response.takeIf { BaseHttp.responseOK(it) }
                if (validResponse != null) {
                    val data = validResponse.data
                    if (data != null) {
                        emitter.onSuccess(data)
                        return
                    }
                }
            }

            emitter.onError(Exception())
        }

        override fun onFailure(call: Call<Response<CommonConfig>>?, t: Throwable?) {
            emitter.onError(t ?: Exception())
        }
    }

    class CommonConfigSuccessHandler : BaseSingleObserver<CommonConfig>() {
        override fun onSuccess(entity: CommonConfig) {
            // The time is recorded before any data is applied, so it is set even if a later step
            // throws.
            setLastCommonConfigTime(System.currentTimeMillis())

            // Both refresh calls run before the check, so lunar data and solar terms are each
            // refreshed as needed. Only when at least one of them changed are the lunar tables
            // rebuilt and the day info cache cleared.
            val lunarChanged = LunarCalendar2.refreshLunarDataIfNeeded(entity.lunar)
            val solarTermsChanged = LunarCalendar2.refreshSolarTermsIfNeeded(entity.solarTerms)

            if (lunarChanged || solarTermsChanged) {
                LunarCalendar2.refreshLunarData()
                DayInfoCache.clearCache()
            }

            AlmanacDictionary.updateHuangliData(entity.almanac)

            // When the response carries lamp H5 URLs, their data list becomes the whitelist and
            // the object is cached. Otherwise the whitelist is read back from that same cache key
            // as a list of strings.
            if (entity.lampH5Urls != null) {
                val lampH5Urls = entity.lampH5Urls
                setWhitelist(if (lampH5Urls != null) lampH5Urls.data else null)
                VersionedJsonCache.putJson(
                    "cache_key_lamp_h5_urls",
                    entity.lampH5Urls
                )
            } else {
                setWhitelist(
                    VersionedJsonCache.getList(
                        "cache_key_lamp_h5_urls",
                        String::class.java
                    )
                )
            }

            VersionedJsonCache.putJson(
                "cache_key_deeplink_whitelist",
                entity.deepLinkWhiteList
            )

            CommonConfigPrefs.saveConfig(entity)
        }
    }


    class StartupConfigCallback(private val emitter: SingleEmitter2<StartupConfig>) :
        AbsCallback<Response<StartupConfig>>() {
        public override fun onResponse(
            call: Call<Response<StartupConfig>>?,
            response: Response<StartupConfig>?
        ) {
            if (response != null) {
                val validResponse =
                    response.takeIf { BaseHttp.responseOK(it) }
                if (validResponse != null) {
                    val data = validResponse.data
                    if (data != null) {
                        emitter.onSuccess(data)
                        return
                    }
                }
            }

            emitter.onError(Exception())
        }

        override fun onFailure(call: Call<Response<StartupConfig>>?, t: Throwable?) {
            emitter.onError(t ?: Exception())
        }
    }

    class StartupConfigSuccessHandler(private val requestFixed: Boolean) :
        BaseSingleObserver<StartupConfig>() {
        public override fun onSuccess(entity: StartupConfig) {
            setLastStartupTime(System.currentTimeMillis())

            updateBaseUrl()

            StartupConfigStore.saveStartupConfig(entity)

            val tabConfig = entity.tabs

            // Tabs are refreshed and the home tab refresh broadcast is sent only when TabConfig
            // reports a change.
            if (TabConfig.hasTabChanged(tabConfig)) {
                TabConfig.refreshTabs()

                val intent = Intent("com.evtelix.calendar.action.refresh_home_tab")

                AppContextHolder.appContext().sendBroadcast(intent)
            }

            val daemonConfig = entity.daemonConfig

            // The daemon is enabled only when the config is present and canKeepByDaemonSDK equals
            // 1. A missing config, or any other value such as 0 or 2, disables it.
            DaemonManager.setDaemonEnabled(daemonConfig != null && daemonConfig.canKeepByDaemonSDK == 1)
        }

        override fun onError(e: Throwable) {
            // 默认地址请求失败时，改用固定地址重试一次
            if (!requestFixed) {
                // The retry's handler is built with requestFixed set to true, so a second failure
                // stops here and a chain makes at most two attempts.
                requestStartupConfig(true)
            }
        }
    }

}
