/*
 * Carries festival details as a VerData list of items, each with an id, a name, a display date and
 * a list of title-and-detail cards.
 */
package com.ralrazo.http.entity

import com.evtelix.http.bean.VerData

/**
 * Description: 节日信息实体
 */
class FestivalEntity(
    var fesDetail: VerData<List<FestivalItem>>? = null,
) {

    /**
     * festivalId defaults to 0, while every other field defaults to null.
     */
    class FestivalItem(
        var festivalId: Int = 0, var name: String? = null,
        var showDate: String? = null,
        var displayCard: List<FestivalCardItem>? = null
    )

    class FestivalCardItem(
        var title: String? = null,
        var detail: String? = null
    )



}
