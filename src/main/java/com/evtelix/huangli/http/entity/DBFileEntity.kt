/*
 * Describes two downloadable database files, city and dream, each wrapped in VerData with name,
 * md5 and URL.
 */
package com.evtelix.huangli.http.entity

import com.evtelix.http.bean.VerData

class DBFileEntity(
    var cityFile: VerData<DBFileItem>? = null,
    var dreamFile: VerData<DBFileItem>? = null
) {

    class DBFileItem(
        var fileName: String? = null,
        var md5: String? = null,
        var downloadUrl: String? = null
    )
}
