/*
 * Declares the ad SDK's HTTP endpoints as an annotated interface, which AdSdkApi turns into a
 * callable client through AdSdkHttp. Each POST method names its controller and method through
 * annotations and sends its values through @Param or @ParamMap. It returns a Call that wraps a
 * Response around the entity type. Unless a caller passes a different @Url, the POST methods use
 * VALID_API.
 */
package com.sdk.adsdk.http.api

import com.sdk.adsdk.entity.AdInteractive
import com.sdk.adsdk.entity.AdInterstitialStrategy
import com.sdk.adsdk.entity.AdStrategy
import com.sdk.adsdk.entity.GDTApkResponse
import com.sdk.adsdk.entity.InitConfig
import com.sdk.adsdk.http.Call
import com.sdk.adsdk.http.annotation.ExternalRequest
import com.sdk.adsdk.http.annotation.Get
import com.sdk.adsdk.http.annotation.Param
import com.sdk.adsdk.http.annotation.ParamMap
import com.sdk.adsdk.http.annotation.Post
import com.sdk.adsdk.http.annotation.PostController
import com.sdk.adsdk.http.annotation.PostMethod
import com.sdk.adsdk.http.annotation.Url
import com.sdk.adsdk.http.bean.Response

interface AdApiList {

    @Post
    @PostController("Adver")
    @PostMethod("CommonAdverRule")fun fetchAdStrategy(@Param("appId") appId:String, @Param("adPos") adPos:Int, @Url url:String=VALID_API):Call<Response<AdStrategy>>
    @Post
    @PostController("Adver")
    @PostMethod("InsertAdverRule")fun fetchAdInterstitialStrategy(@Param("appId") appId:String, @Param("adPos") adPos:Int,@ParamMap params:Map<String,String>,@Url url:String=VALID_API):Call<Response<AdInterstitialStrategy>>
    @Post
    @PostController("Adver")
    @PostMethod("InteractiveAdver")fun fetchAdInteractive(@Param("appId") appId:String, @Param("adPos") adPos:Int,@ParamMap params:Map<String,String>,@Url url:String=VALID_API):Call<Response<AdInteractive>>
    @Post
    @PostController("AdverStatistic")
    @PostMethod("Report")fun reportAdEvent(@Param("adEvents") adEvents:String, @Url url:String=VALID_API):Call<Response<Any>>

    /**
     * This is the only endpoint with no default URL, so the caller must supply the full address.
     * Its body is read as GDTApkResponse directly, without the Response wrapper.
     */
    @ExternalRequest
    @Get
    fun getGDTApkInfo(@Url url: String): Call<GDTApkResponse>

    companion object {

        private const val DEFAULT_HOST = "https://www.api-host.example"
        private const val DEFAULT_IP = "http://203.0.113.57"
        const val URL_PATH = "/ryapp/v0/home?request_type=sdk"
        // These are var, so they can be reassigned while the app runs. Default arguments read
        // VALID_API at each call, so a new value redirects every later call that omits url.
        var VALID_API = DEFAULT_HOST + URL_PATH
        // Uses the same URL_PATH as VALID_API but on the IP-based host.
        var URGENT_API = DEFAULT_IP + URL_PATH
    }

    // 广告初始化配置信息获取服务
    @Post
    @PostController(value = "InitConfig")
    @PostMethod("Index")
    fun fetchInitConfig(
        @ParamMap params: Map<String, String>, @Url url: String = VALID_API
    ): Call<Response<InitConfig>>

}
