/*
 * Holds one pending download-confirmation callback and decides whether a compliance dialog is
 * shown before it is answered. A request stores the callback and, when an activity and apk-info
 * URL are present, fetches apk info once. The reply either opens GDTDownloadConfirmActivity or
 * confirms at once. confirm and cancel answer the stored callback and then reset, which clears
 * both the callback and the in-flight flag.
 */
package com.sdk.adsdk.download.gdt

import android.app.Activity
import com.qq.e.comm.compliance.DownloadConfirmCallBack
import com.qq.e.comm.compliance.DownloadConfirmListener
import com.sdk.adsdk.entity.GDTApkResponse
import com.sdk.adsdk.http.Call
import com.sdk.adsdk.http.Callback
import com.sdk.adsdk.http.api.AdApiList
import com.sdk.adsdk.http.api.AdSdkApi
import strings.StringUtils

object DownloadConfirmManager {
    private var requesting = false
    private var callback: DownloadConfirmCallBack? = null

    fun cancel() {
        if (callback != null) {
            callback!!.onCancel()
        }
        reset()
    }

    fun confirm() {
        if (callback != null) {
            callback!!.onConfirm()
        }
        reset()
    }

    fun reset() {
        callback = null
        requesting = false
    }

    fun requestDownloadConfirm(
        activity: Activity?, apkInfoUrl: String?,
        listener: DownloadConfirmCallBack?
    ) {
        // A different listener arriving while a request is in flight cancels the old one, but the
        // same listener passed again is not cancelled.
        if (requesting && callback !== listener) callback?.onCancel()
        callback = listener
        if (null == activity || null == apkInfoUrl || StringUtils.isBlank(apkInfoUrl)){
            // activity 为空或获取 apk info 的地址为空，直接进行下载。
            confirm()
            return
        }
        // While a request is in flight, later calls cancel and replace the stored callback. The
        // reply then answers the newest one.
        if (requesting) return
        requesting = true

        //对话框
        val service: AdApiList = AdSdkApi.get()
        // resType=api is joined with '&', so a URL that has no query part gets no '?'.
        service.getGDTApkInfo("$apkInfoUrl&resType=api")
            .enqueue(ApkInfoCallback(activity))
    }


    private class ApkInfoCallback(private val activity: Activity) :
        Callback<GDTApkResponse> {
        override fun onResponse(call: Call<GDTApkResponse>, response: GDTApkResponse?) {
            // A missing reply, a non-zero ret or missing data all fall back to confirming, so the
            // download goes ahead without the dialog.
            if (response == null || response.ret != 0 || null == response.data) {
                confirm()
            } else {
                // 自定义版本和开发者信息合规弹窗界面
                GDTDownloadConfirmActivity.start(activity, response.data)
            }
        }

        override fun onFailure(call: Call<GDTApkResponse>, t: Throwable) {
            confirm()
            //回调开启下载
        }
    }

    /**
     * Dsp  下载确认信息回调
     */
    class DownloadConfirmListenerImpl : DownloadConfirmListener {
        override fun onDownloadConfirm(
            activity: Activity?, etype: Int, url: String?,
            callBack: DownloadConfirmCallBack?
        ) {
            DownloadConfirmManager.requestDownloadConfirm(activity, url, callBack)
        }
    }
}
