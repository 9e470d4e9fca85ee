/*
 * Carries the details of an available upgrade and implements Serializable, so instances can go
 * through Java serialization.
 */
package com.evtelix.huangli.http.entity

import java.io.Serializable

/**
 * When omitted, type and onlyWifi default to -1 and versionCode defaults to 0.
 */
class UpgradeInfo(
    var type: Int = -1,     //升级提示类型
    var versionName: String? = null,
    var versionCode: Int = 0,
    var versionLog: String? = null,
    var filename: String? = null,
    var md5: String? = null,
    var downloadUrl: String? = null,
    var onlyWifi: Int = -1      //是否仅wifi下下载
) : Serializable
