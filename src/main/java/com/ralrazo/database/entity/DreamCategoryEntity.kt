/*
 * Row of the category table for dream categories, holding a parent id, name, namePy and sequence.
 * isSelect is marked @Ignore, so it holds selection state only in memory and is never stored.
 * Fixed ids pick each category's icon and flag the direct categories (54 and 63) and the wiki
 * entry (64).
 */
package com.ralrazo.database.entity

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.evtelix.calendar.R

@Entity(tableName = "category")
class DreamCategoryEntity {

    @PrimaryKey
    var id: Int = 0

    var parent = 0

    @Ignore
    var isSelect = false

    var name: String? = null

    var namePy: String? = null

    var sequence = 0

    /**
     * Any id not listed returns 0, which is not a valid drawable. For example, id 64, the wiki
     * entry, gets no icon from here.
     */
    fun getIconResourceId(): Int {
        var resourceId = 0
        when (id) {
            1 -> resourceId = R.drawable.dream_ic_people
            4 -> resourceId = R.drawable.dream_ic_animal
            16 -> resourceId = R.drawable.dream_ic_things
            37 -> resourceId = R.drawable.dream_ic_ghost
            56 -> resourceId = R.drawable.dream_ic_life
            54 -> resourceId = R.drawable.dream_ic_pregnant
            10 -> resourceId = R.drawable.dream_ic_plant
            34 -> resourceId = R.drawable.dream_ic_nature
            41 -> resourceId = R.drawable.dream_ic_build
            63 -> resourceId = R.drawable.dream_ic_info
            27 -> resourceId = R.drawable.dream_ic_activity
            44 -> resourceId = R.drawable.dream_ic_other
        }
        return resourceId
    }

    val isDirectCategory: Boolean
        get() = id == 54 || id == 63


    val isDreamWiKi: Boolean
        get() = id == 64


}
