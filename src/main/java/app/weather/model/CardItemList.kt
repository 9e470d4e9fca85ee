/*
 * Holds a nullable, mutable list of card items, null until assigned.
 */
package app.weather.model

import com.ralrazo.http.entity.card.CardCommon

/**
 * 卡片列表
 */
class CardItemList {
    var cardItems: MutableList<CardCommon.CardItem>?=null
}
