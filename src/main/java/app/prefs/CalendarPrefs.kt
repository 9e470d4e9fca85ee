/*
 * Stores settings for the calendar tab in one preferences file via SharedPrefsHelper. These are
 * the weekday a calendar row starts on, a state value for the huangli card ad, and the position
 * each home card held before it was hidden. Multi-field writes open one editor, put only the
 * values that pass their checks and commit once, and only if something was put. A null editor, or
 * a call with nothing valid, therefore writes nothing. Each position getter falls back to its own
 * fixed default when nothing was saved.
 */
package app.prefs

import android.content.SharedPreferences

import app.util2.SharedPrefsHelper

import java.util.Calendar

object CalendarPrefs {
    private const val PREFERENCES_CALENDAR_TAB: String = "preferences_calendar_tab"

    private const val KEY_WEEK_START_DAY: String = "key_week_start_day"
    private const val KEY_SHOW_CARDHUANGLI_ADPRAY: String = "key_show_cardhuangli_adpray"
    private const val KEY_CARD_HUANGLI_POS_HIDE: String = "key_card_huangli_pos_hide"
    private const val KEY_CARD_ADIMGTEXT_POS_HIDE: String = "key_card_adimgtext_pos_hide"
    private const val KEY_CARD_TOOLS_POS_HIDE: String = "key_card_tools_pos_hide"
    private const val KEY_CARD_CHARGETOOLS_POS_HIDE: String = "key_card_chargetools_pos_hide"
    private const val KEY_CARD_PRAY_POS_HIDE: String = "key_card_pray_pos_hide"
    private const val KEY_CARD_LUCKYDAY_POS_HIDE: String = "key_card_luckyday_pos_hide"
    private const val KEY_CARD_ADBIGIMG_POS_HIDE: String = "key_card_adbigimg_pos_hide"
    private const val KEY_CARD_ADBIGIMG2_POS_HIDE: String = "key_card_adbigimg2_pos_hide"
    private const val KEY_CARD_DAILYTIPS_POS_HIDE: String = "key_card_dailytips_pos_hide"
    private const val KEY_CARD_FORTUNE_POS_HIDE: String = "key_card_fortune_pos_hide"
    private const val KEY_CARD_MALL_POS_HIDE: String = "key_card_mall_pos_hide"
    private const val KEY_CARD_FESTIVAL_POS_HIDE: String = "key_card_festival_pos_hide"

    /**
     * 日历首页 日历的一行从周几日开始 顺序的天数 参考[Calendar]的字段
     *
     * 默认 [Calendar.SUNDAY]
     */
    fun getWeekStartDay(): Int {
        // Values follow the Calendar day constants, 1 for Sunday through 7 for Saturday; Sunday is
        // returned when unset.
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_WEEK_START_DAY, Calendar.SUNDAY) as Int
    }

    /**
     * 设置日历首页 日历的一行从周几日开始 顺序的天数 参考[Calendar]的字段
     *
     * @param weekStartDay 1~7
     */
    fun saveWeekStartDay(weekStartDay: Int) {
        // Values outside 1..7 are ignored, so only a valid Calendar weekday is ever stored.
        if (weekStartDay < 1 || weekStartDay > 7) return
        SharedPrefsHelper.set(PREFERENCES_CALENDAR_TAB, KEY_WEEK_START_DAY, weekStartDay)
    }

    /**
     * 黄历卡片广告状态，默认 -1
     */
    fun getHuangliAdPrayState(): Int {
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_SHOW_CARDHUANGLI_ADPRAY, -1) as Int
    }

    /**
     * 保存黄历卡片广告状态
     */
    fun saveHuangliAdPrayState(state: Int) {
        // Writes only when isTrueFlag accepts the state; otherwise no put or commit happens and
        // the old value stays.
        val editor = SharedPrefsHelper.edit(PREFERENCES_CALENDAR_TAB)
        if (editor != null) {
            var needCommit = false

            if (isTrueFlag(state)) {
                needCommit = true
                SharedPrefsHelper.putInEditor(editor, KEY_SHOW_CARDHUANGLI_ADPRAY, state)
            }

            if (needCommit) {
                editor.commit()
            }
        }
    }

    /**
     * 保存卡片隐藏时的位置
     */
    fun saveCardPosHide(
        preHuangliPosition: Int,
        preAdImgPosition: Int,
        preToolsPosition: Int,
        preChargePosition: Int,
        preSignPosition: Int,
        preAlmanacPosition: Int,
        preAdBig1Position: Int,
        preAdOnePicturePosition: Int,
        preLuckyPosition: Int, adBig2Position: Int, mallPosition: Int, festivalPosition: Int
    ) {
        // Only positive positions are written, so passing 0 or a negative number for a card leaves
        // its saved position unchanged. All accepted values go out together in a single commit.
        val editor = SharedPrefsHelper.edit(PREFERENCES_CALENDAR_TAB)
        if (editor != null) {
            var needCommit = false

            // Each card is checked and written on its own, so one call can update any subset of
            // the twelve positions.
            if (preHuangliPosition > 0) {
                needCommit = true
                SharedPrefsHelper.putInEditor(editor, KEY_CARD_HUANGLI_POS_HIDE, preHuangliPosition)
            }
            if (preAdImgPosition > 0) {
                needCommit = true
                SharedPrefsHelper.putInEditor(editor, KEY_CARD_ADIMGTEXT_POS_HIDE, preAdImgPosition)
            }
            if (preToolsPosition > 0) {
                needCommit = true
                SharedPrefsHelper.putInEditor(editor, KEY_CARD_TOOLS_POS_HIDE, preToolsPosition)
            }
            if (preChargePosition > 0) {
                needCommit = true
                SharedPrefsHelper.putInEditor(editor, KEY_CARD_CHARGETOOLS_POS_HIDE, preChargePosition)
            }
            if (preSignPosition > 0) {
                needCommit = true
                // preSignPosition is stored under the pray key, which getCardPrayPosHide reads.
                SharedPrefsHelper.putInEditor(editor, KEY_CARD_PRAY_POS_HIDE, preSignPosition)
            }
            if (preAlmanacPosition > 0) {
                needCommit = true
                // preAlmanacPosition goes under the lucky-day key, which getCardLuckyDayPosHide
                // reads.
                SharedPrefsHelper.putInEditor(editor, KEY_CARD_LUCKYDAY_POS_HIDE, preAlmanacPosition)
            }
            if (preAdBig1Position > 0) {
                needCommit = true
                SharedPrefsHelper.putInEditor(editor, KEY_CARD_ADBIGIMG_POS_HIDE, preAdBig1Position)
            }
            if (preAdOnePicturePosition > 0) {
                needCommit = true
                // preAdOnePicturePosition is stored under the daily-tips key, which
                // getCardDailyTipsPosHide reads.
                SharedPrefsHelper.putInEditor(editor, KEY_CARD_DAILYTIPS_POS_HIDE, preAdOnePicturePosition)
            }
            if (preLuckyPosition > 0) {
                needCommit = true
                // preLuckyPosition is stored under the fortune key, which getCardFortunePosHide
                // reads.
                SharedPrefsHelper.putInEditor(editor, KEY_CARD_FORTUNE_POS_HIDE, preLuckyPosition)
            }
            if (adBig2Position > 0) {
                needCommit = true
                SharedPrefsHelper.putInEditor(editor, KEY_CARD_ADBIGIMG2_POS_HIDE, adBig2Position)
            }
            if (mallPosition > 0) {
                needCommit = true
                SharedPrefsHelper.putInEditor(editor, KEY_CARD_MALL_POS_HIDE, mallPosition)
            }
            if (festivalPosition > 0) {
                needCommit = true
                SharedPrefsHelper.putInEditor(editor, KEY_CARD_FESTIVAL_POS_HIDE, festivalPosition)
            }

            if (needCommit) {
                editor.commit()
            }
        }
    }

    /**
     * 获取黄历卡片原来的位置
     */
    fun getCardHuangliPosHide(): Int {
        // Defaults across these getters step by two, from 2 here to 24 for the festival card, so
        // no two cards share a default position.
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_CARD_HUANGLI_POS_HIDE, 2) as Int
    }

    /**
     * 获取自定义图片文本原来的位置
     */
    fun getCardAdImgTextPosHide(): Int {
        // Default 4 is the slot directly after the huangli card's default of 2.
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_CARD_ADIMGTEXT_POS_HIDE, 4) as Int
    }

    /**
     * 获取工具卡片原来的位置
     */
    fun getCardToolsPosHide(): Int {
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_CARD_TOOLS_POS_HIDE, 6) as Int
    }

    /**
     * 获取造化工具卡片原来的位置
     */
    fun getCardChargeToolsPosHide(): Int {
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_CARD_CHARGETOOLS_POS_HIDE, 8) as Int
    }

    /**
     * 获取拜拜卡片原来的位置
     */
    fun getCardPrayPosHide(): Int {
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_CARD_PRAY_POS_HIDE, 10) as Int
    }

    /**
     * 获取宜忌卡片原来的位置
     */
    fun getCardLuckyDayPosHide(): Int {
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_CARD_LUCKYDAY_POS_HIDE, 12) as Int
    }

    /**
     * 获取图片广告卡片原来的位置
     */
    fun getCardAdBigImgPosHide(): Int {
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_CARD_ADBIGIMG_POS_HIDE, 14) as Int
    }

    /**
     * 获取每日记录卡片原来的位置
     */
    fun getCardDailyTipsPosHide(): Int {
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_CARD_DAILYTIPS_POS_HIDE, 16) as Int
    }

    /**
     * 获取幸运卡片原来的位置
     */
    fun getCardFortunePosHide(): Int {
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_CARD_FORTUNE_POS_HIDE, 18) as Int
    }

    /**
     * 获取图片广告2卡片原来的位置
     */
    fun getCardAdBigImg2PosHide(): Int {
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_CARD_ADBIGIMG2_POS_HIDE, 20) as Int
    }

    /**
     * 获取商城卡片原来的位置
     */
    fun getCardMallPosHide(): Int {
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_CARD_MALL_POS_HIDE, 22) as Int
    }

    /**
     * 获取节日卡片原来的位置
     */
    fun getCardFestivalPosHide(): Int {
        // Default 24 is the largest of the defaults, so this card is last when nothing was saved.
        return SharedPrefsHelper.get(PREFERENCES_CALENDAR_TAB, KEY_CARD_FESTIVAL_POS_HIDE, 24) as Int
    }

    /**
     * 黄历卡片广告状态有效
     */
    fun isHuangliAdPrayEnabled(): Boolean {
        // Only state 1 counts as enabled; the unset default -1 and any other value give false.
        val state = getHuangliAdPrayState()
        return state == 1
    }
}
