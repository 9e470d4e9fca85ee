/*
 * Groups four sub-grades; indexList returns money, health, work and love in that order, matching
 * the SubGrade tags 0 to 3, and keeps null entries so positions stay fixed.
 */
package com.ralrazo.http.entity.tab.fortune

/**
 * 各项系数（金钱，健康，工作，爱情）
 */
class FortuneGrade(

        var title: String?, //分部标题
        var money: SubGrade?, //金钱系数
        var health: SubGrade?, //健康系数
        var work: SubGrade?, //工作系数
        var love: SubGrade?, //爱情系数
        var adver: FortuneAd?

    ) {

    val indexList: List<SubGrade?>
        get() = mutableListOf(money, health, work, love).toList()
}
