/*
 * Holds fortune tab data: a list of daily pages, single week, month and demo pages, and optional
 * lock settings.
 */
package com.evtelix.huangli.http.entity.tab

import com.evtelix.huangli.http.entity.tab.fortune.FortunePage

data class FortuneTabEntity(
    var daily: List<FortunePage>?,
    var week: FortunePage?,
    var month: FortunePage?,
    // demo运势
    var demo: FortunePage?,
    var extraConfig: ExtraConfig? = null,
) {

    /**
     * All three lock values lack defaults, so each must be supplied.
     */
    class ExtraConfig(
        var tomorrowFortuneLock: Int,
        var weekFortuneLock: Int,
        var monthFortuneLock: Int
    )
}
