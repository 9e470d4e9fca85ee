/*
 * Models statutory holiday data as a VerData-wrapped list of per-year entries, each holding a
 * publish value and its single holidays.
 */
package com.ralrazo.http.entity.holiday

import com.evtelix.http.bean.VerData

class StatutoryHolidayEntity(var holiday: VerData<List<YearHoliday>>? = null) {

    class YearHoliday(var year: Int, var publish: Int, var data: List<SingleHoliday>?)


    /**
     * Names and dates stay raw strings, with no parsing here.
     */
    class SingleHoliday(
            var name: String? = null,
            var holiday: String? = null,
            var innerNames: List<String>? = null,
            var innerDates: List<String>? = null,
            var hStart: String? = null,
            var hEnd: String? = null,
            var eData: List<String>? = null
    )
}
