/*
 * Row of the festival_detail table, keyed by festivalId, which stores a festival's name, showDate
 * and its detail cards as a JSON array string. Assigning detailJsonStr, including when Room fills
 * the column through the setter, parses that string into displayCardList, which Room does not
 * store. parse builds an entity from a network FestivalItem by serializing its displayCard with
 * JsonParser, so the card list is filled as soon as the string is set.
 */
package com.ralrazo.database.entity

import android.text.TextUtils
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import app.navigation.JsonUtils
import app.util2.JsonParser
import org.json.JSONArray
import org.json.JSONObject

/**
 * 将Festival详情存到该Table
 *
 */
@Entity(tableName = "festival_detail")
class FestivalDetailEntity {
    @PrimaryKey
    var festivalId: Int = 0

    var name: String? = null

    var showDate: String? = null


    @Ignore
    var displayCardList: MutableList<DisplayCard>? = null


    var detailJsonStr: String? = null

        set(value) {
            // The raw string is stored before any checks. An empty or null value is therefore
            // still saved to the column, but it leaves displayCardList as it was instead of
            // clearing it.
            field = value
            if (TextUtils.isEmpty(value)) {
                return
            }
            try {
                val jsonArray = JSONArray(value)
                // An empty array "[]" also leaves the existing list untouched. If the JSON is
                // malformed, the exception is swallowed, the partly built list is discarded, and
                // displayCardList keeps its previous value.
                if (jsonArray.length() > 0) {
                    val list: MutableList<DisplayCard> = ArrayList<DisplayCard>()
                    var i = 0
                    val len: Int = jsonArray.length()
                    while (i < len) {
                        val j: JSONObject? = JsonUtils.optJSONObjectAt(jsonArray, i)
                        // Entries for which optJSONObjectAt returns null are skipped, so the card
                        // list can be shorter than the array.
                        if (j != null) {
                            val c = DisplayCard()
                            c.title = JsonUtils.optString(j, "title")
                            c.detail = JsonUtils.optString(j, "detail")
                            list.add(c)
                        }
                        i++
                    }

                    this.displayCardList = list
                }
            } catch (e: Exception) {
            }
        }


    /**
     * Cards built by the setter keep the normal type (1). Of the two type constants, only the ad
     * type (2) is public.
     */
    class DisplayCard {
        var title: String? = null

        var detail: String? = null

        var type: Int = FESTIVAL_DETAIL_CARD_NORMAL
    }

    companion object {
        private const val FESTIVAL_DETAIL_CARD_NORMAL: Int = 1
        const val FESTIVAL_DETAIL_CARD_AD: Int = 2



        fun parse(item: com.ralrazo.http.entity.FestivalEntity.FestivalItem?): FestivalDetailEntity? {
            if (item == null) {
                return null
            }
            val festivalDetailEntity = FestivalDetailEntity()
            festivalDetailEntity.festivalId = (item.festivalId)
            festivalDetailEntity.name = (item.name)
            festivalDetailEntity.showDate = item.showDate
            // detailJsonStr is assigned last through its setter, which parses it at once and fills
            // displayCardList on the returned entity.
            festivalDetailEntity.detailJsonStr = (JsonParser.toJson(item.displayCard))
            return festivalDetailEntity
        }
    }
}
