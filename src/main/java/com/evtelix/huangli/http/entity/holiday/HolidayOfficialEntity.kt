/*
 * Holds official holiday data as a versioned list of years. Each year has a publish value and its
 * holidays, whose names, dates and ranges stay plain strings.
 */
package com.evtelix.huangli.http.entity.holiday

import com.evtelix.http.bean.VerData

class HolidayOfficialEntity(
    var holiday: VerData<List<YearHoliday>>? = null
) {

    class YearHoliday(
        var year: Int,
        var publish: Int,
        var data: List<SingleHoliday>?
    )

    class SingleHoliday(
        var name: String? = null,
        var holiday: String? = null,
        var innerNames: List<String>? = null,
        var innerDates: List<String>? = null,
        var hStart: String? = null,
        var hEnd: String? = null,
        var eData: List<String>? = null,
    )
}
