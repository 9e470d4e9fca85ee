/*
 * Groups the four lucky-tip items under a title.
 */
package com.evtelix.huangli.http.entity.tab.fortune

data class FortuneTips(
        var title: String?,
        var color: FortuneTipsItem?, // 吉色
        var number: FortuneTipsItem?, // 吉数
        var food: FortuneTipsItem?, // 吉食
        var position: FortuneTipsItem? // 吉位
) {


    /**
     * Always has four entries in the fixed order color, number, food, position, with nulls kept.
     */
    val tipsList: List<FortuneTipsItem?>?
        get() = listOf(color, number, food, position)

    /**
     * True only when all four items are null; the title is ignored.
     */
    val isEmpty: Boolean
        get() {
            return color == null && number == null && food == null && position == null
        }

    data class FortuneTipsItem(
            var iconResId: Int,
            var title: String?,
            var value: String?,
            var desc: String?)
}
