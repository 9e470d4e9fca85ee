/*
 * Holds an overall fortune reading (title, index, analysis, evaluation) plus cover texts and a
 * show-cover flag defaulting false.
 */
package com.evtelix.huangli.http.entity.tab.fortune

class FortuneWhole (var title: String?
                    , var index: Int
                    , var analysis: String?
                    , var analysisTitle: String?
                    , var evaluation: String?
) {
    var coverBtn: String? = null
    var coverDesc: String? = null
    var showCover: Boolean = false

}
