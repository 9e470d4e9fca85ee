/*
 * Declares the app's HTTP endpoints as annotated interface methods, plus a companion holding
 * mutable base and host URLs and fixed legal-page paths. ApiProvider.getApi() supplies the
 * implementation, which BaseHttp creates from this interface. Most methods post to a controller
 * and method name given by the annotations, send fields through @Param or @ParamMap, and return a
 * Call of Response wrapping a typed entity. Methods marked @ExternalRequest instead target a full
 * URL, fixed in the annotation or passed in, and return the body as a plain String.
 */
package app.api

import appbase.AppInfo
import com.base.http.Call
import com.base.http.annotation.ExternalRequest
import com.base.http.annotation.Get
import com.base.http.annotation.Header
import com.base.http.annotation.JsonBody
import com.base.http.annotation.Param
import com.base.http.annotation.ParamMap
import com.base.http.annotation.Post
import com.base.http.annotation.PostController
import com.base.http.annotation.PostJson
import com.base.http.annotation.PostMethod
import com.base.http.annotation.Url
import com.base.http.bean.Response
import com.ralrazo.database.entity.DreamEntity
import com.ralrazo.http.entity.CommonConfig
import com.ralrazo.http.entity.DBFileEntity
import com.ralrazo.http.entity.FestivalEntity
import com.ralrazo.http.entity.HistoryTodayEntity
import com.ralrazo.http.entity.LocalPushConfig
import com.ralrazo.http.entity.MyNoticeEntity
import com.ralrazo.http.entity.StartupConfig
import com.ralrazo.http.entity.UpgradeInfo
import com.ralrazo.http.entity.holiday.StatutoryHolidayEntity
import com.ralrazo.http.entity.tab.CalendarTabEntity
import com.ralrazo.http.entity.tab.FortuneTabEntity
import com.ralrazo.http.entity.tab.HuangLiTabEntity
import com.ralrazo.http.entity.weather.LocationCity
import com.ralrazo.http.entity.weather.WeatherDetailEntity

interface ApiService {
    /**
     * Mutable URL state shared by every caller of the interface; a setBaseUrl call changes the
     * default url argument of requests made after it.
     */
    companion object ApiUrls {
        private var baseUrl: String = "https://www.app-host.example/app/v0/home?request_type=app"
        private var hostUrl: String = "https://www.app-host.example"
        /**
         * The channel and timestamp are read once, when the companion is initialized, so these
         * three paths keep the same timestamp for the whole process; they hold a path only, with
         * no host.
         */
        private var privacyUrl: String = "/h5/vestBag/vestBagStatic/privacyAndAgreement/privacy.html?channel=${AppInfo.getChannel()}&timestamp="+System.currentTimeMillis()
        private var userAgreementUrl: String = "/h5/vestBag/vestBagStatic/privacyAndAgreement/userAgreement.html?channel=${AppInfo.getChannel()}&timestamp="+System.currentTimeMillis()
        private var cancelUrl: String = "/h5/vestBag/vestBagStatic/privacyAndAgreement/cancel.html?channel=${AppInfo.getChannel()}&timestamp="+System.currentTimeMillis()


        fun getBaseUrl(): String {
            return baseUrl
        }

        fun setBaseUrl(baseUrl: String) {
            this.baseUrl = baseUrl
        }

        fun getHostUrl(): String {
            return hostUrl
        }

        fun setHostUrl(hostUrl: String) {
            this.hostUrl = hostUrl
        }

        fun getPrivacyUrl(): String {
            return privacyUrl
        }

        fun getUserAgreementUrl(): String {
            return userAgreementUrl
        }

        fun getCancelUrl(): String {
            return cancelUrl
        }
    }

    /**
     * No default url here, so the caller must pass the endpoint; the same holds for
     * fetchDreamDetail, fetchLocation, fetchStartupConfig and fetchStatutoryHoliday.
     */
    @Post
    @PostController("Fortune")
    @PostMethod("Fortune")
    fun fetchFortuneTab(@ParamMap params: Map<String, String>, @Url url: String): Call<Response<FortuneTabEntity>>

    /**
     * The url default calls ApiUrls.getBaseUrl() on every call, not once, so a later setBaseUrl
     * redirects each method that omits url.
     */
    @Post
    @PostController("HistoryToday")
    @PostMethod("HistoryToday")
    fun fetchHistoryToday(@Param("month") month: String, @Param("day") day: String, @Url url: String = ApiUrls.getBaseUrl()): Call<Response<HistoryTodayEntity>>


    @Post
    @PostController("DreamDetail")
    @PostMethod("DreamDetail")
    fun fetchDreamDetail(@Param("dreamId") dreamId: String,@Url url: String): Call<Response<DreamEntity>>

    @Post
    @PostController("HuangLiTab")
    @PostMethod("HuangLiTab")
    fun fetchHuangLiTabData(@ParamMap params: Map<String, String>, @Url url: String = ApiUrls.getBaseUrl()): Call<Response<HuangLiTabEntity>>

    /**
     * Both external GETs take the full target URL and return the body typed as String, not wrapped
     * in Response.
     */
    @ExternalRequest
    @Get
    fun fetchExternalPage(@Url url: String): Call<String>

    @ExternalRequest
    @Get
    fun fetchExternalContent(@Url url: String): Call<String>

    /**
     * Shares the CalendarTab controller with fetchCalendarTabData and differs only in its method
     * name.
     */
    @Post
    @PostController("CalendarTab")
    @PostMethod("Notice")
    fun fetchCardNoticeData(@Param("passid") passid: String, @Url url: String = ApiUrls.getBaseUrl()): Call<Response<MyNoticeEntity>>

    /**
     * Posts a caller-built JSON string with caller-supplied headers to a fixed external address;
     * the reply comes back as a plain String.
     */
    @ExternalRequest
    @Post("https://api.ads.heytapmobi.com/api/uploadActiveData")
    @PostJson
    fun uploadActiveData(
        @Header headers: Map<String, String>,
        @JsonBody body: String
    ): Call<String>

    @Post
    @PostController("Update")
    @PostMethod("Index")
    fun fetchUpgradeInfo(@Url url: String = ApiUrls.getBaseUrl()): Call<Response<UpgradeInfo>>

    @Post
    @PostController("Weather")
    @PostMethod("Location")
    fun fetchLocation(@Url url: String): Call<Response<LocationCity>>

    /**
     * Like closeAccount, this returns Response<Any>, so callers get no typed payload, only the
     * Response wrapper.
     */
    @Post
    @PostController("Lamp")
    @PostMethod("Sync")
    fun syncLampData(@Param("passid") passid: String, @Url url: String = ApiUrls.getBaseUrl()): Call<Response<Any>>

    @Post
    @PostController("PushConfig")
    @PostMethod("PushConfig")
    fun fetchLocalPushConfig(@Url url: String = ApiUrls.getBaseUrl()): Call<Response<LocalPushConfig>>


    @Post
    @PostController("Weather")
    @PostMethod("Index")
    fun fetchWeather(@Param("cityId") cityId: String, @Param("verAdLifeStyle") verAdLifeStyle: String,@Url url: String = ApiUrls.getBaseUrl()): Call<Response<WeatherDetailEntity>>

    @Post
    @PostController("CalendarTab")
    @PostMethod("Index")
    fun fetchCalendarTabData(@ParamMap params: Map<String, String>,@Url url: String = ApiUrls.getBaseUrl()): Call<Response<CalendarTabEntity>>

    @Post
    @PostController("CloseAccount")
    @PostMethod("CloseAccount")
    fun closeAccount(@Param("passid") passid: String, @Url url: String = ApiUrls.getBaseUrl()): Call<Response<Any>>

    /**
     * Generic JSON POST to any full URL; unlike uploadActiveData it takes no headers parameter.
     */
    @Post
    @ExternalRequest
    @PostJson
    fun postJsonBody(@Url url: String, @JsonBody body: String): Call<String>

    @Post
    @PostController("NormalSwitch")
    @PostMethod("NormalSwitch")
    fun fetchCommonConfig(@ParamMap params: Map<String, String>, @Url url: String = ApiUrls.getBaseUrl()): Call<Response<CommonConfig>>

    @Post
    @PostController("FesDetail")
    @PostMethod("FesDetail")
    fun fetchFesDetail(@Param("verFesDetail") verFesDetail: String, @Url url: String = ApiUrls.getBaseUrl()): Call<Response<FestivalEntity>>

    @Post
    @PostController("DbFile")
    @PostMethod("DbFile")
    fun fetchDbFile(@ParamMap params: Map<String, String>,@Url url: String = ApiUrls.getBaseUrl()): Call<Response<DBFileEntity>>

    @Post
    @PostController("StartSwitch")
    @PostMethod("StartSwitch")
    fun fetchStartupConfig(@ParamMap params: Map<String, String>, @Url url: String): Call<Response<StartupConfig>>
    @Post
    @PostController("Holiday")
    @PostMethod("Index")
    fun fetchStatutoryHoliday(@Param("verHoliday") verHoliday: String, @Url url: String): Call<Response<StatutoryHolidayEntity>>

    /**
     * Fixed-address GET that takes no arguments; the address uses plain http rather than https.
     */
    @ExternalRequest
    @Get("http://status-host.example:8080/SecurityManager/CheckCalendar")
    fun checkCalendar(): Call<String>

}
