/*
 * Festival data from the server: a VerData-wrapped list of festivals, each with an id, name,
 * display date and title/detail cards.
 */
package com.evtelix.huangli.http.entity

import com.evtelix.http.bean.VerData

class FestivalEntity(
    var fesDetail: VerData<List<FestivalItem>>? = null
) {

    class FestivalItem(
        var festivalId: Int = 0,
        var name: String? = null,
        var showDate: String? = null,
        var displayCard: List<FestivalCardItem>? = null
    )

    class FestivalCardItem(
        var title: String? = null,
        var detail: String? = null
    )
}
