/*
 * Room row of the festival_detail table. Assigning detailJsonStr, whether through parse or when
 * Room fills the column, also rebuilds the in-memory displayCardList, tagging each card with its
 * position in the list.
 */
package com.evtelix.huangli.database.entity

import android.text.TextUtils
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import c.b.g.DisplayCardJson
import org.json.JSONArray
import app.navigation.JsonUtils

@Entity(tableName = "festival_detail")
class FestivalDetailEntity {

    @PrimaryKey
    var festivalId = 0

    var name: String? = null

    var showDate: String? = null

    var detailJsonStr: String? = null
        set(str) {
            field = str
            // A null or empty string returns here and leaves any earlier displayCardList in place,
            // as does an empty array at the length check below.
            if (TextUtils.isEmpty(str)) {
                return
            }
            try {
                val ar = JSONArray(str)
                if (ar.length() > 0) {
                    val cardList = ArrayList<DisplayCard>()
                    for (i in 0 until ar.length()) {
                        val obj = JsonUtils.getJSONObject(ar, i)
                        if (obj != null) {
                            val card = DisplayCard()
                            card.title = JsonUtils.getString(obj, "title")
                            card.detail = JsonUtils.getString(obj, "detail")
                            // Card position: 0 first, 1 middle, 2 last, 3 only card
                            card.type = 1
                            cardList.add(card)
                        }
                    }
                    // Example: three objects give types 0, 1, 2, two give 0 and 2, and one gives
                    // 3.
                    if (cardList.size == 1) {
                        cardList[0].type = 3
                    } else if (cardList.size > 1) {
                        cardList[0].type = 0
                        cardList[cardList.size - 1].type = 2
                    }
                    this.displayCardList = cardList
                }
            } catch (e: Exception) {
                // Malformed JSON is only logged: the raw string stays in the field and
                // displayCardList keeps its earlier value.
                e.printStackTrace()
            }
        }

    @Ignore
    var displayCardList: List<DisplayCard>? = null

    /**
     * Inner class, so each card holds a reference to its entity and needs an entity instance to be
     * created.
     */
    inner class DisplayCard {

        var title: String? = null

        var detail: String? = null

        var type = 0
    }

    companion object {

        /**
         * Returns null for a null item. Otherwise it copies id, name and showDate and stores the
         * cards as JSON, which the setter parses back into displayCardList.
         */
        fun parse(festival: com.evtelix.huangli.http.entity.FestivalEntity.FestivalItem?): FestivalDetailEntity? {
            return if (festival != null) {
                val entity = FestivalDetailEntity()
                entity.festivalId = festival.festivalId
                entity.name = festival.name
                entity.showDate = festival.showDate
                entity.detailJsonStr = DisplayCardJson.toJson(festival.displayCard)
                entity
            } else null
        }
    }
}
