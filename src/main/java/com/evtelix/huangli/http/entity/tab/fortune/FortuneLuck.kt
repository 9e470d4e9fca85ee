/*
 * Holds a fortune tip set: a title plus four optional tip items, exposed as a fixed-order list
 * whose emptiness check ignores the title.
 */
package com.evtelix.huangli.http.entity.tab.fortune

/**
 * 开运锦囊
 */
data class FortuneLuck(var title: String?, var color: FortuneTipsItem?, var number: FortuneTipsItem?, var food: FortuneTipsItem?, var position: FortuneTipsItem?) {

    fun getTipsList(): List<FortuneTipsItem?> {
        return listOf(color, number, food, position)
    }
    fun isEmpty() = color == null && number == null && food == null && position == null

    data class FortuneTipsItem(var iconResId: Int, var title: String?, var value: String?, var desc: String?)
}
