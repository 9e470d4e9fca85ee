/*
 * Holds the fortune tab data: a list of daily entries, plus single week, month and demo entries,
 * all required, and an optional ExtraConfig with a lock value for tomorrow, week and month.
 */
package com.ralrazo.http.entity.tab

import com.ralrazo.http.entity.tab.fortune.FortuneEntity

class FortuneTabEntity(var daily: List<FortuneEntity>,
                       var week: FortuneEntity,
                       var month: FortuneEntity,
                       var demo: FortuneEntity,
                       var extraConfig: ExtraConfig? = null) {

    class ExtraConfig(var tomorrowFortuneLock: Int,
                      var weekFortuneLock: Int,
                      var monthFortuneLock: Int)
}
