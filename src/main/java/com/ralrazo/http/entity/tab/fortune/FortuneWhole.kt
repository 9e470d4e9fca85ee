package com.ralrazo.http.entity.tab.fortune

/**
 * 总运
 *
 * @param title 分部标题
 * @param evaluation 总评
 */
class FortuneWhole(
    var title: String?, //分部标题
    var index: Int, //当日系数
    var analysis: String?, //分析
    var analysisTitle: String?, //标题文案
    var evaluation: String?, //总评
    var adver: FortuneAd?

    ) {
    /**
     * These are set outside the constructor and default to false and null.
     */
    var showCover: Boolean = false
    var coverDesc: String? = null
    var coverBtn: String? = null
}
