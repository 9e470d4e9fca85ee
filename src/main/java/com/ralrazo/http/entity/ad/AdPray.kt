/*
 * Serializable ad-slot entry; it is valid when it has an image and AdValidator accepts its link,
 * and a click routes that link without a title.
 */
package com.ralrazo.http.entity.ad

import android.content.Context
import app.navigation.AdValidator
import app.navigation.LinkRouter
import java.io.Serializable

class AdPray(
    var key: String?,//广告位key
    var tag: String?,//广告id
    var urlType: Int,//跳转类型
    var url: String?,//url跳转链接
    var imgUrl: String?,//图片地址
    var title: String?,//标题
    var desc: String?,//描述信息
    var button: String?//按钮文案
) : Serializable {
    val isValid: Boolean
        get() = !imgUrl.isNullOrBlank()
                && AdValidator.isLinkValid(urlType, url)

    /**
     * Unlike AdBase.onClick, passes context on even when it is null and sends no statistic.
     */
    fun onClick(context: Context?) {
        LinkRouter.openByType(context, urlType, url, null)
    }
}
