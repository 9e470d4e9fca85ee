/*
 * Models a content card with a title, description, optional "more" link and a list of items.
 * getValidItems keeps the items whose start and end times pass UrlUtils.isInTimeRange, and gives
 * null when items is null. An item's onClick logs its statisticEvent with a "_click" suffix,
 * unless the event is empty, then opens urlType 1 as a web page and passes every other type to
 * AdJumpUtils.jump.
 */
package com.evtelix.huangli.http.entity.card

import android.content.Context
import android.text.TextUtils
import analytics.Analytics
import com.evtelix.adsdk.util.UrlUtils
import com.evtelix.huangli.utils.AdJumpUtils

class CardCommon(
	var cardTitle: String? = null,
	var cardDesc: String? = null,
	var moreText: String? = null,
	var moreLink: String? = null,
	var items: List<CardItem>? = null,
	var cardType: Int = 0,
) {
	class CardItem {
		var id: Int = 0
		var title: String? = null
		var desc: String? = null
		var tag: String? = null
		var imgUrl: String? = null
		var url: String? = null
		var urlType: Int = 0
		var startTime = 0L
		var endTime = 0L
		var statisticEvent: String? = null

		private fun onStatistic(statisticSuffix: String?) {
			if (TextUtils.isEmpty(statisticEvent)) {
				return
			}
			// The suffix is appended only when it is non-blank, so event "tools" with "_click"
			// logs "tools_click", and a null or blank suffix logs "tools".
			val statisticEvent = (statisticSuffix?.isNotBlank() ?: false)
					.let { if (it) "$statisticEvent$statisticSuffix" else statisticEvent }
			statisticEvent?.let { Analytics.onEvent(it) }
		}

		fun onClick(context: Context?) {
			context ?: return
			onStatistic("_click")
			if (urlType == 1) {
				AdJumpUtils.openWebPage(context, title, url)
			} else {
				AdJumpUtils.jump(context, urlType, url, title, statisticEvent)
			}
		}
	}

	fun getValidItems(): List<CardItem>? {
		return items?.filter {
			it != null && UrlUtils.isInTimeRange(it.startTime, it.endTime)
		}
	}

	companion object {
		const val CARD_TYPE_CALENDARTAB_TOOLS = 1
		const val CARD_TYPE_CALENDARTAB_LUCKYDAY = 2
		const val CARD_TYPE_CALENDARTAB_MALL = 3
	}
}
