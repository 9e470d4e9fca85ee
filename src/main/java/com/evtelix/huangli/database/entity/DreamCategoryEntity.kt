/*
 * Room row of the category table. Besides the stored columns it carries an in-memory selection
 * flag, plus helpers that compare the id with fixed values or map it to a drawable.
 */
package com.evtelix.huangli.database.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.evtelix.calendar.R

@Entity(tableName = "category")
class DreamCategoryEntity {

    @PrimaryKey
    var id: Int = 0

    var name: String? = null

    var namePy: String? = null

    var parent = 0

    var sequence = 0

    /**
     * Not a column, so it is false on every row Room loads.
     */
    @Ignore
    var isSelect = false

    fun isDirectCategory(): Boolean {
        return id == 54 || id == 63
    }

    fun isDreamWiKi(): Boolean {
        return id == 64
    }

    fun getIconResourceId(): Int {
        when (id) {
            1 -> return R.drawable.dream_icon_people
            4 -> return R.drawable.dream_icon_animal
            10 -> return R.drawable.dream_icon_plant
            16 -> return R.drawable.dream_icon_things
            27 -> return R.drawable.dream_icon_activity
            34 -> return R.drawable.dream_icon_nature
            37 -> return R.drawable.dream_icon_ghost
            41 -> return R.drawable.dream_icon_building
            44 -> return R.drawable.dream_icon_others
            54 -> return R.drawable.dream_icon_pregnant
            56 -> return R.drawable.dream_icon_life
            63 -> return R.drawable.dream_icon_information
        }
        // Ids without a case, such as 64 from isDreamWiKi, give 0, which is never a valid resource
        // id.
        return 0
    }
}
