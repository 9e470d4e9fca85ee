/*
 * Room row of the dreams table that also converts to and from org.json objects. The JSON keys use
 * the Kotlin property names, so those two fields appear as longName and similarDreamId rather than
 * under the column names is_long and dream_like_id.
 */
package com.evtelix.huangli.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONObject
import app.navigation.JsonUtils

@Entity(tableName = "dreams")
class DreamEntity {

    @PrimaryKey
    var id = 0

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
     * Writes every field except content. A null name or similarDreamId leaves its key out, because
     * JSONObject.put with a null value removes the mapping. Returns null if any put throws.
     */
    fun toJSONObjectWithoutContent(): JSONObject? {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("id", id)
            jsonObject.put("category1", category1)
            jsonObject.put("category2", category2)
            jsonObject.put("name", name)
            jsonObject.put("recommend", recommend)
            jsonObject.put("sequence", sequence)
            jsonObject.put("longName", longName)
            jsonObject.put("similarDreamId", similarDreamId)
            return jsonObject
        }catch (e: Exception) {

        }
        return null
    }

    companion object {

        /**
         * Reads the same keys as toJSONObjectWithoutContent plus content, all through JsonUtils.
         * Any exception yields null rather than a partly filled entity.
         */
        fun parse(jsonObject: JSONObject): DreamEntity? {
            try {
                val dream = DreamEntity()
                dream.id = JsonUtils.getInt(jsonObject, "id")
                dream.category1 = JsonUtils.getInt(jsonObject, "category1")
                dream.category2 = JsonUtils.getInt(jsonObject, "category2")
                dream.name = JsonUtils.getString(jsonObject, "name")
                dream.content = JsonUtils.getString(jsonObject, "content")
                dream.recommend = JsonUtils.getInt(jsonObject, "recommend")
                dream.sequence = JsonUtils.getInt(jsonObject, "sequence")
                dream.longName = JsonUtils.getInt(jsonObject, "longName")
                dream.similarDreamId = JsonUtils.getString(jsonObject, "similarDreamId")
                return dream
            } catch (e: Exception) {

            }
            return null
        }
    }
}
