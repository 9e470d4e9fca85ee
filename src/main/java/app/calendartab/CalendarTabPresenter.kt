/*
 * Builds the calendar tab's card list and the separate notice card, and delivers both to the view
 * on the main thread. loadTab fetches tab data on an IO thread, sending the local cache versions.
 * It stores what came back, fills any missing card from cache and stored position/hide values,
 * then sorts everything into a flat list of display items. If the fetch fails, the list is built
 * from an empty entity filled entirely from cache. The last notice entity is kept in `notice`:
 * loadTab and requestNoticeCard write it, and isNoticeMatched and reportNotice read it.
 */
package app.calendartab

import ad.feed.AdFeedParams
import android.annotation.SuppressLint
import android.util.Pair
import app.api.ApiProvider
import app.cache.VersionedJsonCache
import calendar.model.AdBannerModel
import calendar.model.AlmanacCalendarHolder
import calendar.model.FestivalItem
import calendar.model.FestivalMoreItem
import calendar.model.NoticeGroup
import calendar.model.SimpleCalendarHolder
import app.util.sizeOrZero
import com.base.http.BaseHttp
import com.base.http.Call
import com.base.http.Callback
import com.base.http.bean.Response
import com.evtelix.http.bean.VerData
import com.ralrazo.http.entity.MyNoticeEntity
import com.ralrazo.http.entity.ad.AdBase
import com.ralrazo.http.entity.ad.AdPray
import com.ralrazo.http.entity.base.PosData
import com.ralrazo.http.entity.card.CardCommon
import com.ralrazo.http.entity.tab.CalendarTabEntity
import com.evtelix.calendar.R
import app.navigation.CalendarUtils
import calendar.CalendarDay
import app.calendar.day.AdCornerCache
import app.calendar.day.DayInfoCache
import app.model.flags.NoticeEvent
import data.lunar.FestivalManager
import data.lunar.HolidayCache
import data.lunar.HolidayHelper
import app.weather.model.HeaderCard
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.lang.reflect.Type
import java.util.Calendar
import app.login.LoginManager
import lunar.LunarCalendar
import app.prefs.CalendarPrefs
import app.prefs.isTrueFlag
import reminder.Reminder
import calendar.tab2.CalendarTabLoader
import app.util2.JsonParser
import app.util2.ParameterizedTypeImpl
import app.util2.ToastUtils

/**
 * The view is nullable and every delivery goes through `view?.`, so once detach has cleared it any
 * late result is silently dropped.
 */
class CalendarTabPresenter(private var view: CalendarTabLoader?) {
  /**
   * Refetches the notice card only when isNoticeMatched accepts the event. The map step stores the
   * raw entity in `notice` before building the NoticeGroup, so later matching and reportNotice use
   * the fresh data. Errors are swallowed, so the view keeps its previous card.
   */
  @SuppressLint("CheckResult")
  fun requestNoticeCard(f: NoticeEvent?) {
    if (!isNoticeMatched(f)) return
    // fetchMyNotice completes or fails this emitter from its HTTP callback, so the stream ends
    // once the request ends.
    Observable.create<MyNoticeEntity> { fetchMyNotice(it) }.subscribeOn(Schedulers.io())
        .observeOn(Schedulers.io())
        .map { notice = it; buildNoticeCardEntity(it) }.observeOn(AndroidSchedulers.mainThread())
        .subscribe({ view?.setListener(it) }, { })
  }

  /**
   * Collects one PosData per card whose canShow passes, sorts them, and unwraps each one's data
   * into the display list. The pair also returns the entity, so the view gets both the raw entity
   * and the items.
   */
  private fun buildCardList(entity: CalendarTabEntity): Pair<CalendarTabEntity, List<Any>> {
    val result: MutableList<Any> = mutableListOf()
    // Added to the result before the sorted cards are appended, so the header always sits at index
    // 0 regardless of card positions.
    result.add((HeaderCard()))
    // Banner size falls back to 0 when extraConfig is missing. The same width and height are
    // passed to every AdBannerModel below.
    val bannerWidth = entity.extraConfig?.bannerWidth ?: 0
    val bannerHeight = entity.extraConfig?.bannerHeight ?: 0
    // A single Calendar instance is shared by the almanac and fortune holders, so both describe
    // the same moment.
    val current = Calendar.getInstance()
    val posList: MutableList<PosData<*>> = mutableListOf()
    entity.cardHuangLi?.takeIf { it.canShow() }?.let { card ->
      val posData = PosData.createInstance(AlmanacCalendarHolder(current, card.data),
          card.pos, card.hide, true)
      // createInstance can return null, and only non-null results are added.
      posData?.let { posList.add(it) }
    }
    entity.cardNotice?.takeIf { it.canShow() }?.let { card ->
      val data = card.data?.let { buildNoticeCardEntity(it) }
      data?.let { posList.add(PosData(it, card.pos, card.hide)) }
    }
    // Ad cards take only pos and hide from the server. Their item is a fixed AdFeedParams built
    // here.
    entity.cardAdImgText?.takeIf { it.canShow() }?.let { card ->
      posList.add(PosData(AdFeedParams(1301,
          "AD_CODE_ID_1", "AD_POS_ID_1",
          1), card.pos, card.hide))
    }
    // These cards are already PosData and are added as they are. Their VerData payload is
    // unwrapped after sorting.
    entity.cardTools?.takeIf { it.canShow() }?.let { posList.add(it) }
    entity.cardChargeTools?.takeIf { it.canShow() }?.let { posList.add(it) }
    entity.cardPray?.takeIf { it.canShow() }?.let { posList.add(it) }
    entity.cardLuckyDay?.takeIf { it.canShow() }?.let { posList.add(it) }
    entity.cardAdBigImg?.takeIf { it.canShow() }?.let { card ->
      posList.add(PosData(AdFeedParams(1302,
          "AD_CODE_ID_2", "AD_POS_ID_2",
          2), card.pos, card.hide))
    }
    entity.cardDailyTips?.takeIf { it.canShow() }?.let { card -> posList.add(card) }
    entity.cardFortune?.takeIf { it.canShow() }?.let { card ->
      val posData = PosData.createInstance(SimpleCalendarHolder(current), card.pos,
          card.hide, true)
      posData?.let { posList.add(it) }
    }
    entity.cardAdBigImg2?.takeIf { it.canShow() }?.let { card ->
      posList.add(PosData(AdFeedParams(1303, "AD_CODE_ID_3",
          "AD_POS_ID_3", 3), card.pos,
          card.hide))
    }
    entity.cardMall?.takeIf { it.canShow() }?.let { posList.add(it) }
    // Produces one FestivalItem per upcoming day, with only the first flagged true, followed by a
    // FestivalMoreItem. All of them share the card's pos and hide. The more item is added even
    // when there are no images. Kotlin's sort on a MutableList is stable, so items that compare
    // equal keep this insertion order.
    entity.cardFestival?.takeIf { it.canShow() }?.let { card ->
      entity.cardFestival?.data?.data?.let { images ->
        val days = buildFestivalDays(images)
        days?.forEachIndexed { i, day ->
          posList.add(PosData(FestivalItem(day, i == 0), card.pos, card.hide))
        }
      }
      posList.add(PosData(FestivalMoreItem(), card.pos, card.hide))
    }
    // Null banner entries are skipped. Every banner gets hide -1 rather than a server value.
    entity.adBanners?.data?.forEach {
      it?.let { adPos -> posList.add(PosData(AdBannerModel(bannerWidth,
          bannerHeight, adPos.data), adPos.pos, -1)) }
    }
    // Ordering comes from PosData's natural order, and equal elements keep the order they were
    // added in.
    posList.sort()
    posList.forEach {
      val data = it.data
      if (data != null) {
        // A VerData wrapper contributes its inner data, or nothing when that is null. Any PosData
        // whose data is null also adds nothing, so placeholder cards with no payload disappear
        // here.
        if (data is VerData<*>) {
          data.data?.let { result.add(it) }
        } else {
          result.add(data)
        }
      }
    }
    posList.clear()
    // Runs on every build and pushes null to HolidayCache when the festival card or its images are
    // missing.
    HolidayCache.setFestivalImages(entity.cardFestival?.data?.data)
    return Pair(entity, result)
  }

  /**
   * Rebuilds the nested generic type VerData<List<PosData<List<AdBase>>>> by hand, because class
   * literals alone carry no type arguments. A cached wrapper whose data is null is treated as
   * absent and null is returned, so adBanners stays null.
   */
  private fun loadCachedAdBanners(): VerData<List<PosData<List<AdBase>>>>? {
    val bean = JsonParser.parse(VersionedJsonCache.getJson(
        "cache_key_calendartab_adbanners"),
        ParameterizedTypeImpl(VerData::class.java, arrayOf<Type>(
            ParameterizedTypeImpl(List::class.java,
                arrayOf<Type>(ParameterizedTypeImpl(PosData::class.java, arrayOf<Type>(
                    ParameterizedTypeImpl(List::class.java,
                        arrayOf<Type>(AdBase::class.java))))))))) as VerData<List<PosData<List<AdBase>>>>?
    return if (bean?.data == null) null else bean
  }

  // Upcoming festivals and solar terms, sorted, at most five
  fun buildFestivalDays(list: List<CalendarTabEntity.FestivalImage>?): List<CalendarDay>? {
    // A null list gives null. An empty list still searches, with no festival ids.
    if (list == null) return null
    // The ids of the server's festival images select which festivals FestivalManager returns.
    val noticeIds: IntArray = list.filterNotNull().map { it.id }.toIntArray()
    val currentCalendar = Calendar.getInstance()
    // Truncating to midnight makes items dated today count as upcoming.
    currentCalendar.set(Calendar.HOUR_OF_DAY, 0)
    currentCalendar.set(Calendar.MINUTE, 0)
    currentCalendar.set(Calendar.SECOND, 0)
    currentCalendar.set(Calendar.MILLISECOND, 0)
    val nextYearCalendar = Calendar.getInstance()
    // Month 0 is January, so this points at the first day of the following year and is used to top
    // up the lists near year end.
    nextYearCalendar.set(currentCalendar.get(Calendar.YEAR) + 1, 0, 1, 0, 0, 0)
    currentCalendar.set(Calendar.MILLISECOND, 0)
    val result = mutableListOf<CalendarDay>()
    // Festivals and solar terms are topped up separately. Each source adds next year's items only
    // when the current year yields fewer than five. For example, late in the year 2 remaining
    // festivals trigger a next-year lookup, while 6 do not.
    result.addAll(mutableListOf<CalendarDay>().apply {
      FestivalManager.buildCalendarItems(currentCalendar, noticeIds)?.let { addAll(it) }
      if (this.size < 5) {
        FestivalManager.buildCalendarItems(nextYearCalendar,
            noticeIds)?.let { addAll(it) }
      }
    })
    result.addAll(mutableListOf<CalendarDay>().apply {
      addAll(LunarCalendar.listSolarTermsFrom(currentCalendar.get(Calendar.YEAR),
          currentCalendar))
      if (this.sizeOrZero() < 5) {
        addAll(
            LunarCalendar.listSolarTermsFrom(nextYearCalendar.get(Calendar.YEAR),
                nextYearCalendar))
      }
    })
    // The two sources are merged by CalendarDay's natural order before the first five are kept.
    result.sort()
    return result.take(5)
  }

  /**
   * Fallback almanac data: the cached ad pray list plus the stored show state. It is used when the
   * almanac card or its data is missing.
   */
  private fun buildDefaultHuangLi(): CalendarTabEntity.CardHuangLi = CalendarTabEntity.CardHuangLi(
      VersionedJsonCache.getVerDataList(
          "cache_key_calendartab_cardhuangli_adpray",
          AdPray::class.java),
      CalendarPrefs.getHuangliAdPrayState())

  /**
   * Puts today's reminder first when Reminder returns one, then the non-null notices in server
   * order, under the server's card title.
   */
  private fun buildNoticeCardEntity(cardNoticeEntity: MyNoticeEntity): NoticeGroup {
    val list: MutableList<Any> = mutableListOf()
    Reminder.getReminder(Calendar.getInstance())?.let { list.add(it) }
    cardNoticeEntity.noticeList?.let { it.filterNotNull() }
        ?.let { list.addAll(it) }
    return NoticeGroup(cardNoticeEntity.cardTitle, list)
  }

  // Cards missing from the response fall back to cached data and stored positions
  private fun fillDefaultCardValues(entity: CalendarTabEntity): CalendarTabEntity {
    // Every cache key read here must match the one cacheTabData writes and buildVersionParams
    // reports.
    entity.adLeftTop = entity.adLeftTop
        ?: VersionedJsonCache.getVerData("cache_key_calendartab_adlefttop",
            AdBase::class.java)
    entity.cardCalendar?.let {
      it.adCalendarBanner = it.adCalendarBanner ?: VersionedJsonCache.getVerData(
          "cache_key_calendartab_calendarbanner", AdBase::class.java)
    }
    // Three cases. If the card and data are present, a missing ad pray list is filled from cache
    // and showAdPray is replaced by the stored state unless isTrueFlag accepts it. If the card is
    // present but has no data, the default almanac is used. If the card is absent, a new PosData
    // is built from the default with the stored pos/hide.
    entity.cardHuangLi = entity.cardHuangLi?.also {
      it.data = it.data?.also {
        it.adPrayList = it.adPrayList ?: VersionedJsonCache.getVerDataList(
            "cache_key_calendartab_cardhuangli_adpray", AdPray::class.java)
        val flag: Int = it.showAdPray
        it.showAdPray =
            if (isTrueFlag(flag)) flag else CalendarPrefs.getHuangliAdPrayState()
      } ?: buildDefaultHuangLi()
    } ?: PosData.createInstance<CalendarTabEntity.CardHuangLi>(buildDefaultHuangLi(),
        CalendarPrefs.getCardHuangliPosHide(), true)
    // Ad, fortune and second big-image placeholders carry null data but keep their stored
    // position, so buildCardList can still place them when canShow allows.
    entity.cardAdImgText = (entity.cardAdImgText
        ?: PosData.createInstance(null,
            CalendarPrefs.getCardAdImgTextPosHide(), true))
    // Each CardCommon card gets a fixed cardType on both branches: tools 1, charge tools 5, pray
    // 4, lucky day 2, mall 3. This way the type never depends on what the server or cache held.
    entity.cardTools = (entity.cardTools?.also {
      it.data = it.data ?: VersionedJsonCache.getVerData(
          "cache_key_calendartab_cardtools", CardCommon::class.java)
      it.data?.data?.cardType = 1
    } ?: PosData.createInstance(
        VersionedJsonCache.getVerData(
            "cache_key_calendartab_cardtools", CardCommon::class.java)?.also {
          it.data?.cardType = 1
        }, CalendarPrefs.getCardToolsPosHide()))
    entity.cardChargeTools = (entity.cardChargeTools?.also {
      it.data = it.data ?: VersionedJsonCache.getVerData(
          "cache_key_calendartab_cardchargetools", CardCommon::class.java)
      it.data?.data?.cardType = 5
    } ?: PosData.createInstance(
        VersionedJsonCache.getVerData(
            "cache_key_calendartab_cardchargetools",
            CardCommon::class.java)?.also { it.data?.cardType = 5 },
        CalendarPrefs.getCardChargeToolsPosHide()))
    entity.cardPray = (entity.cardPray?.also {
      it.data = it.data ?: VersionedJsonCache.getVerData(
          "cache_key_calendartab_cardpray", CardCommon::class.java)
      it.data?.data?.cardType = 4
    } ?: PosData.createInstance(
        VersionedJsonCache.getVerData(
            "cache_key_calendartab_cardpray", CardCommon::class.java)?.also {
          it.data?.cardType = 4
        }, CalendarPrefs.getCardPrayPosHide()))
    entity.cardLuckyDay = (entity.cardLuckyDay?.also {
      it.data = it.data ?: VersionedJsonCache.getVerData(
          "cache_key_calendartab_cardluckyday", CardCommon::class.java)
      it.data?.data?.cardType = 2
    } ?: PosData.createInstance(
        VersionedJsonCache.getVerData(
            "cache_key_calendartab_cardluckyday", CardCommon::class.java)?.also {
          it.data?.cardType = 2
        }, CalendarPrefs.getCardLuckyDayPosHide()))
    entity.cardAdBigImg = entity.cardAdBigImg
        ?: PosData.createInstance(null,
            CalendarPrefs.getCardAdBigImgPosHide(), true)
    // Daily tips are cached as a plain bean, not a VerData, so the cache is read with getBean.
    entity.cardDailyTips = (entity.cardDailyTips?.also {
      it.data = it.data ?: VersionedJsonCache.getBean(
          "cache_key_calendartab_carddailytips",
          CalendarTabEntity.DailyTips::class.java)
    } ?: PosData.createInstance(
        VersionedJsonCache.getBean(
            "cache_key_calendartab_carddailytips",
            CalendarTabEntity.DailyTips::class.java), CalendarPrefs.getCardDailyTipsPosHide()))
    entity.cardFortune = entity.cardFortune
        ?: PosData.createInstance(null,
            CalendarPrefs.getCardFortunePosHide(), true)
    entity.cardAdBigImg2 = entity.cardAdBigImg2
        ?: PosData.createInstance(null,
            CalendarPrefs.getCardAdBigImg2PosHide(), true)
    entity.cardMall = (entity.cardMall?.also {
      it.data = it.data ?: VersionedJsonCache.getVerData(
          "cache_key_calendartab_cardmall", CardCommon::class.java)
      it.data?.data?.cardType = 3
    } ?: PosData.createInstance(
        VersionedJsonCache.getVerData(
            "cache_key_calendartab_cardmall", CardCommon::class.java)?.also {
          it.data?.cardType = 3
        }, CalendarPrefs.getCardMallPosHide()))
    // The festival data is a VerData list, which is what buildCardList unwraps through data.data.
    entity.cardFestival = (entity.cardFestival?.also {
      it.data = it.data ?: VersionedJsonCache.getVerDataList(
          "cache_key_calendartab_cardfestival",
          CalendarTabEntity.FestivalImage::class.java)
    } ?: PosData.createInstance(
        VersionedJsonCache.getVerDataList(
            "cache_key_calendartab_cardfestival",
            CalendarTabEntity.FestivalImage::class.java), CalendarPrefs.getCardFestivalPosHide()))
    // Returns the same instance, mutated in place.
    entity.adBanners = entity.adBanners ?: loadCachedAdBanners()
    return entity
  }

  /**
   * Sends the login token and the version of every cached section. Calendar versions come from the
   * holiday, ad corner and festival helpers, and the rest from the cache keys that cacheTabData
   * writes.
   */
  private fun buildVersionParams(): HashMap<String, String> {
    return hashMapOf(
        "passid" to LoginManager.getToken(),
        "verAdLeftTop" to VersionedJsonCache.getVer(
            "cache_key_calendartab_adlefttop").toString(),
        "verCardCalendarHoliday" to HolidayHelper.getVersion().toString(),
        "verCardCalendarAdCorner" to AdCornerCache.getAdCornerVersion().toString(),
        "verCardCalendarFestivalAll" to FestivalManager.getDataVersion().toString(),
        "verCardCalendarFestivalUpdate" to FestivalManager.getUpdateVersion().toString(),
        "verAdCalendarBanner" to VersionedJsonCache.getVer(
            "cache_key_calendartab_calendarbanner").toString(),
        "verAdPrayList" to VersionedJsonCache.getVer(
            "cache_key_calendartab_cardhuangli_adpray").toString(),
        "verCardTools" to VersionedJsonCache.getVer(
            "cache_key_calendartab_cardtools").toString(),
        "verCardChargeTools" to VersionedJsonCache.getVer(
            "cache_key_calendartab_cardchargetools").toString(),
        "verCardPray" to VersionedJsonCache.getVer(
            "cache_key_calendartab_cardpray").toString(),
        "verCardLuckyDay" to VersionedJsonCache.getVer(
            "cache_key_calendartab_cardluckyday").toString(),
        "verCardMall" to VersionedJsonCache.getVer(
            "cache_key_calendartab_cardmall").toString(),
        "verCardFestival" to VersionedJsonCache.getVer(
            "cache_key_calendartab_cardfestival").toString(),
        "verAdBanners" to VersionedJsonCache.getVer(
            "cache_key_calendartab_adbanners").toString())
  }

  /**
   * Call when the view goes away. Pending streams still run, but their results are dropped.
   */
  fun detach() {
    view = null
  }

  /**
   * Runs on the raw server entity before fillDefaultCardValues, so the cache only ever receives
   * server data, never its own fallbacks. adLeftTop and daily tips are passed to putJson even when
   * null. The other sections are written only when present.
   */
  private fun cacheTabData(entity: CalendarTabEntity) {
    VersionedJsonCache.putJson("cache_key_calendartab_adlefttop",
        entity.adLeftTop)
    entity.cardCalendar?.let {
      // All three saves run as separate statements, so none is skipped by short-circuiting.
      // DayInfoCache is cleared if any of them reports a change.
      val isHolidayUpdate: Boolean = HolidayHelper.isUpdated(it.holiday)
      val isFestivalUpdate: Boolean = FestivalManager.saveFestivalData(it.festivalAll)
      val hasFestivalUpdate: Boolean = FestivalManager.saveFestivalUpdates(it.festivalUpdate)
      if (isHolidayUpdate || isFestivalUpdate || hasFestivalUpdate) DayInfoCache.clearCache()
      AdCornerCache.saveAdCorners(it.adCorner)
      VersionedJsonCache.putJson("cache_key_calendartab_calendarbanner",
          it.adCalendarBanner)
    }
    // Each card's generateCacheValue result, or 0 when the card is absent, is what
    // fillDefaultCardValues later reads back through the matching CalendarPrefs getter.
    val cardHuangLiVer = entity.cardHuangLi?.generateCacheValue() ?: 0
    // showAdPray defaults to 0 when the almanac card or its data is missing, and is stored at the
    // end.
    val showAdPray = (entity.cardHuangLi?.data)?.run {
      VersionedJsonCache.putJson(
          "cache_key_calendartab_cardhuangli_adpray", this.adPrayList)
      this.showAdPray
    } ?: 0
    val cardAdImgTextVer = entity.cardAdImgText?.generateCacheValue() ?: 0
    val cardToolsVer: Int = entity.cardTools?.let {
      val n = it.generateCacheValue()
      it.data?.let {
        VersionedJsonCache.putJson("cache_key_calendartab_cardtools", it)
      }
      n
    } ?: 0
    val cardChargeToolsVer: Int = entity.cardChargeTools?.let {
      val n = it.generateCacheValue()
      it.data?.let {
        VersionedJsonCache.putJson("cache_key_calendartab_cardchargetools",
            it)
      }
      n
    } ?: 0
    val cardPrayVer: Int = entity.cardPray?.let {
      val n = it.generateCacheValue()
      it.data?.let {
        VersionedJsonCache.putJson("cache_key_calendartab_cardpray", it)
      }
      n
    } ?: 0
    val cardLuckyDayVer: Int = entity.cardLuckyDay?.let {
      val n = it.generateCacheValue()
      it.data?.let {
        VersionedJsonCache.putJson("cache_key_calendartab_cardluckyday", it)
      }
      n
    } ?: 0
    val cardAdBigImgVer = entity.cardAdBigImg?.generateCacheValue() ?: 0
    val cardDailyTipsVer = entity.cardDailyTips?.generateCacheValue() ?: 0
    VersionedJsonCache.putJson("cache_key_calendartab_carddailytips",
        entity.cardDailyTips?.data)
    val cardFortuneVer = entity.cardFortune?.generateCacheValue() ?: 0
    val cardAdBigImg2Ver = entity.cardAdBigImg2?.generateCacheValue() ?: 0
    val cardMallVer: Int = entity.cardMall?.let {
      val n = it.generateCacheValue()
      it.data?.let {
        VersionedJsonCache.putJson("cache_key_calendartab_cardmall", it)
      }
      n
    } ?: 0
    val cardFestivalVer: Int = entity.cardFestival?.let {
      val n = it.generateCacheValue()
      it.data?.let {
        VersionedJsonCache.putJson("cache_key_calendartab_cardfestival",
            it)
      }
      n
    } ?: 0
    entity.adBanners?.let {
      VersionedJsonCache.putJson("cache_key_calendartab_adbanners", it)
    }
    // All twelve arguments are Ints passed by position, so the compiler will not catch a swap. The
    // order must match saveCardPosHide's parameter order.
    CalendarPrefs.saveCardPosHide(
        cardHuangLiVer, cardAdImgTextVer, cardToolsVer, cardChargeToolsVer, cardPrayVer,
        cardLuckyDayVer, cardAdBigImgVer, cardDailyTipsVer, cardFortuneVer, cardAdBigImg2Ver,
        cardMallVer, cardFestivalVer)
    CalendarPrefs.saveHuangliAdPrayState(showAdPray)
  }

  /**
   * Null until a notice entity is loaded. Written inside map steps on IO threads.
   */
  private var notice: MyNoticeEntity? = null

  /**
   * Returns false for a null or enabled event, and true for an event without a lamp. Otherwise the
   * lamp id must not be -1, a notice must be loaded, and some notice must match both lampId and
   * wishId. For example, lamp (7, 3) matches a notice with lamp (7, 3) but not (7, 4). A missing
   * wishId becomes -1.
   */
  private fun isNoticeMatched(f: NoticeEvent?): Boolean {
    if (f == null || f.enabled) return false
    if (f.lamp == null) return true
    val lampId = f.lamp?.lampId ?: -1
    val wishId = f.lamp?.wishId ?: -1
    if (lampId == -1) return false
    val n = notice ?: return false
    return n.noticeList?.let {
      it.any {
        it != null && it.lamp?.lampId == lampId && it.lamp?.wishId == wishId
      }
    } ?: false
  }

  /**
   * Rebuilds the card from the stored notice without a network call, so only today's reminder can
   * change. Does nothing while notice is null.
   */
  @SuppressLint("CheckResult")
  fun reportNotice() {
    notice?.let {
      Single.create<NoticeGroup> { emitter ->
        emitter.onSuccess(buildNoticeCardEntity(it))
      }.subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ cardNotice -> view?.setListener(cardNotice) },
              { })
    }
  }

  /**
   * serverTime is in seconds, hence the ×1000. Zero or negative values are ignored. A toast is
   * shown when the server's date differs from the device's date.
   */
  private fun syncTime(serverTime: Long) {
    if (serverTime > 0) {
      val server = Calendar.getInstance()
      server.timeInMillis = serverTime * 1000L
      if (!CalendarUtils.isSameDay(server, Calendar.getInstance())) {
        ToastUtils.show(R.string.local_time_error)
      }
    }
  }

  /**
   * Every path ends in onDataLoaded. Fetch or map errors are replaced by onErrorReturn with a list
   * built from an empty entity, which is filled entirely from cache.
   */
  @SuppressLint("CheckResult")
  fun loadTab() {
    Observable.create<CalendarTabEntity> { emitter ->
      fetchCalendarTab(emitter)
    }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).map {
      // The lambda parameter is the whole fetched entity. Caching happens before filling so
      // fallbacks are never written back.
      serverTimestamp -> syncTime(serverTimestamp.serverTime)
      cacheTabData(serverTimestamp)
      // Taken from the raw response. It becomes null when the server omits the notice card, and
      // lamp events then fail to match until the next load.
      notice = serverTimestamp.cardNotice?.data
      buildCardList(fillDefaultCardValues(serverTimestamp))
    }.onErrorReturn {
        buildCardList(fillDefaultCardValues(CalendarTabEntity()))
    }.observeOn(AndroidSchedulers.mainThread()).subscribe(
        { calendarTabData -> view?.onDataLoaded(calendarTabData) },
        { view?.onDataLoaded(buildCardList(fillDefaultCardValues(CalendarTabEntity()))) })
  }

  /**
   * Bridges the HTTP callback to the emitter. It emits and completes only when BaseHttp.responseOK
   * accepts the response and data is non-null. Otherwise it fails with a plain Exception, or with
   * the failure's throwable when there is one.
   */
  private fun fetchCalendarTab(it: ObservableEmitter<CalendarTabEntity>) = ApiProvider.getApi().fetchCalendarTabData(buildVersionParams()).enqueue(
      object : Callback<Response<CalendarTabEntity>> {
          override fun onResponse(call: Call<Response<CalendarTabEntity>>, response: Response<CalendarTabEntity>?) {
              val result = response?.takeIf { BaseHttp.responseOK(it) }
              val data = result?.data
              if (data != null) {
                  it.onNext(data)
                  it.onComplete()
              } else {
                  it.onError(Exception())
              }
          }

          override fun onFailure(call: Call<Response<CalendarTabEntity>>, t: Throwable?) {
              it.onError(t ?: Exception())
          }
      }
  )

  /**
   * fetchMyNotice follows the same callback-to-emitter pattern for the notice request, which sends
   * only the login token. Being in the companion object, it needs no presenter instance.
   */
  companion object {
    fun fetchMyNotice(it: ObservableEmitter<MyNoticeEntity>) = ApiProvider.getApi().fetchCardNoticeData(LoginManager.getToken()).enqueue(
        object : Callback<Response<MyNoticeEntity>> {
            override fun onResponse(call: Call<Response<MyNoticeEntity>>, response: Response<MyNoticeEntity>?) {
                val result = response?.takeIf { BaseHttp.responseOK(it) }
                val data = result?.data
                if (data != null) {
                    it.onNext(data)
                    it.onComplete()
                } else {
                    it.onError(Exception())
                }
            }

            override fun onFailure(call: Call<Response<MyNoticeEntity>>, t: Throwable?) {
                it.onError(t ?: Exception())
            }
        }
    )
  }
}
