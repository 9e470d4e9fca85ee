/*
 * Adapts the total, grade and tips sections to the FortuneReport interface by forwarding each
 * getter to a nested field, so a null section yields null; tips is stored but no getter here reads
 * it.
 */
package com.ralrazo.http.entity.tab.fortune

import app.fortune.model.FortuneReport

/**
 * 运势
 *
 * @param whole 总运
 * @param index 各项系数（金钱，健康，工作，爱情）
 * @param tips 细节提示（幸运颜色，幸运数字，喜爱食物，爱情方位）
 */
class FortuneEntity : FortuneReport {
    /**
     * When whole is null the total index reads 0, the same as a real score of 0.
     */
    override fun getFortuneTotalIndex(): Int = whole?.index ?: 0

    override fun getFortuneTotalAnalysisTitle(): String? = whole?.analysisTitle

    override fun getFortuneTotalEvaluation(): String? = whole?.evaluation

    override fun getFortuneMoney(): SubGrade? {
        return index?.money
    }

    override fun getFortuneHealth(): SubGrade? {
        return index?.health
    }

    override fun getFortuneWork(): SubGrade? {
        return index?.work
    }

    override fun getFortuneLove(): SubGrade? {
        return index?.love
    }

    var whole: FortuneWhole? = null
    var index: FortuneGrade? = null
    var tips: FortuneLuck? = null
}
