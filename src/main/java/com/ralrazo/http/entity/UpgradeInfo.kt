/*
 * Describes an available app upgrade, with version, change log, file name, md5, download link and
 * a wifi-only flag, and is Serializable so it can go into a Bundle.
 */
package com.ralrazo.http.entity

import java.io.Serializable

/**
 * When a field is not given, type and onlyWifi default to -1 and versionCode to 0.
 */
class UpgradeInfo(
    /**
     * 升级类型
     */
    var type: Int = -1,
    /**
     * 版本号,字符串
     */
    var versionName: String? = null,
    /**
     * 版本号, 整数
     */
    var versionCode: Int = 0,
    /**
     * 版本更新日志
     */
    var versionLog: String? = null,
    /**
     * 文件名
     */
    var filename: String? = null,
    /**
     * apk的md5
     */
    var md5: String? = null,
    /**
     * apk下载链接
     */
    var downloadUrl: String? = null,
    /**
     * 是否只允许在wifi下提示更新
     */
    var onlyWifi: Int = -1
) : Serializable
