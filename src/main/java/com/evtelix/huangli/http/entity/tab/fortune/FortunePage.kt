/*
 * Implements FortuneInfo by reading through to the nullable index and whole sections. Each getter
 * yields null when its section is missing, while the total index falls back to 0. The tips section
 * is not part of the interface.
 */
package com.evtelix.huangli.http.entity.tab.fortune

import com.evtelix.huangli.data.FortuneInfo

class FortunePage : FortuneInfo {

    override val fortuneMoney: SubIndex?
        get() = index?.money

    override val fortuneHealth: SubIndex?
        get() = index?.health

    override val fortuneWork: SubIndex?
        get() = index?.work

    override val fortuneLove: SubIndex?
        get() = index?.love

    override val fortuneTotalIndex: Int
        get() = whole?.index ?: 0

    override val fortuneTotalEvaluation: String?
        get() = whole?.evaluation

    override val fortuneTotalAnalysisTitle: String?
        get() = whole?.analysisTitle

    var index: FortuneIndex? = null

    var tips: FortuneTips? = null

    var whole: FortuneWhole? = null
}
