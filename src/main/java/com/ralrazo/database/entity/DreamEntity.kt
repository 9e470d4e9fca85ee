/*
 * Row of the dreams table, holding a dream's name, content, two category ids, recommend and
 * sequence values, and the is_long and dream_like_id columns, which are mapped to longName and
 * similarDreamId. The entity converts to and from org.json objects. parse fills every column from
 * a JSONObject, and toJSONObjectWithoutContent writes the same keys except content. Both use the
 * Kotlin property names as keys, so the output of one can be read by the other.
 */
package com.ralrazo.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.navigation.JsonUtils
import org.json.JSONObject

@Entity(tableName = "dreams")
class DreamEntity {
    @PrimaryKey
    var id: Int = 0

    var category1 = 0

    var category2 = 0

    var name: String? = null

    var content: String? = null

    var recommend = 0

    var sequence = 0

    @ColumnInfo(name = "is_long")
    var longName = 0

    @ColumnInfo(name = "dream_like_id")
    var similarDreamId: String? = null


    /**
     * org.json's put removes the key when the value is null, so a null name or similarDreamId
     * leaves that key absent rather than writing a JSON null. Any exception makes the whole method
     * return null.
     */
    fun toJSONObjectWithoutContent(): JSONObject? {
        try {
            val itemJsonObject = JSONObject()
            itemJsonObject.put("id", id)
            itemJsonObject.put("category1", category1)
            itemJsonObject.put("category2", category2)
            itemJsonObject.put("name", name)
            itemJsonObject.put("recommend", recommend)
            itemJsonObject.put("sequence", sequence)
            // The keys are the property names, "longName" and "similarDreamId", not the column
            // names is_long and dream_like_id, which keeps them matched with parse.
            itemJsonObject.put("longName", longName)
            itemJsonObject.put("similarDreamId", similarDreamId)

            return itemJsonObject
        } catch (exception: Exception) {
            return null
        }
    }

    companion object {
        //直接将jsonObject解析为Room的table要求的对象，不删减字段
        fun parse(jsonObject: JSONObject): DreamEntity? {
            try {
                val `object` = DreamEntity()
                `object`.id = JsonUtils.optInt(jsonObject, "id")
                `object`.category1 = JsonUtils.optInt(jsonObject, "category1")
                `object`.category2 = JsonUtils.optInt(jsonObject, "category2")
                `object`.name = JsonUtils.optString(jsonObject, "name")
                `object`.content = JsonUtils.optString(jsonObject, "content")
                `object`.recommend = JsonUtils.optInt(jsonObject, "recommend")
                `object`.sequence = JsonUtils.optInt(jsonObject, "sequence")
                `object`.longName = JsonUtils.optInt(jsonObject, "longName")
                `object`.similarDreamId = JsonUtils.optString(jsonObject, "similarDreamId")

                return `object`
            } catch (exception: Exception) {
            }
            return null
        }
    }
}
