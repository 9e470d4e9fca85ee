package com.ralrazo.http.entity.tab.fortune

/**
 * 细节提示（幸运颜色，幸运数字，喜爱食物，爱情方位）
 *
 * @param title
 * @param color 幸运颜色
 * @param number 幸运数字
 * @param food 喜爱食物
 * @param position 爱情方位
 */
class FortuneLuck(

    var title: String?, //分部标题
    var color: FortuneTipsItem?, //幸运颜色
    var number: FortuneTipsItem?, //幸运数字
    var food: FortuneTipsItem?, //喜爱食物
    var position: FortuneTipsItem?, //爱情方位
    var adver: FortuneAd?
    ) {

    /**
     * Ignores title and adver. True only when all four tip items are null.
     */
    fun isEmpty():Boolean{
        return color == null &&
                number == null &&
                food == null &&
                position == null
    }

    /**
     * The order is color, number, food, position, and nulls are kept, so the size stays 4 even
     * when isEmpty is true.
     */
    val tipsList: List<FortuneTipsItem?>
        get() = mutableListOf(color, number, food, position).toList()

    class FortuneTipsItem(
        var iconResId: Int, //提示图片
        var title: String?, //提示标题
        var value: String?, //提示内容
        var desc: String? //提示解释
    )
}
