/*
 * Pairs a city data file and a dream data file, each wrapped in VerData and null until set.
 */
package com.ralrazo.http.entity

import com.evtelix.http.bean.VerData

/**
 * Description: 数据文件
 */
class DBFileEntity(
    var cityFile: VerData<DBFileItem>? = null,
    var dreamFile: VerData<DBFileItem>? = null
) {

    /**
     * The name, md5 string and download URL of one file.
     */
    class DBFileItem(
        var fileName: String? = null,
        var md5: String? = null,
        var downloadUrl: String? = null
    )

}
