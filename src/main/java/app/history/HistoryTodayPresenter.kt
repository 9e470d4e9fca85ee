/*
 * Loads the "today in history" data for a month and day and turns it into a flat list of items for
 * the UI. loadHistory builds a single that reads a per-day cache shared by all instances, or
 * fetches from ApiProvider and caches each successful non-null result. ListMapper maps the result
 * on the IO scheduler, and the list is delivered to the DataCallback on the main thread. A failure
 * reaches the callback as an integer code through onPosition.
 */
package app.history

import com.base.http.BaseHttp
import com.base.http.Call
import com.base.http.Callback
import com.base.http.bean.Response
import com.ralrazo.http.entity.HistoryTodayEntity

import app.api.ApiProvider
import app.callback.DataCallback
import app.observer.BaseSingleObserver
import app.weather.model.HeaderCard
import ad.feed.AdFeedParams
import rx.RxSingle
import io.reactivex.SingleEmitter as SingleEmitter2
import mainthread.MainThreadScheduler
import model.Label
import model.NamedValue
import schedulers.IoScheduler
import java.util.concurrent.ConcurrentHashMap

class HistoryTodayPresenter(view: DataCallback?) : HistoryLoader {
    /**
     * Every callback reaches this through a safe call, so results are dropped when it is null.
     */
    private var view: DataCallback?

    init {
        this.view = view
    }

    override fun loadHistory(month: Int, day: Int) {
        RxSingle.create { emitter: SingleEmitter2<HistoryTodayEntity> ->
            // Cached per day, keyed by month * 100 + day
            val entity = viewMap[month * 100 + day]
            if (entity != null) {
                emitter.onSuccess(entity)
            } else {
                ApiProvider.getApi().fetchHistoryToday(month.toString(), day.toString())
                    .enqueue(object : Callback<Response<HistoryTodayEntity>> {
                        override fun onResponse(
                            call: Call<Response<HistoryTodayEntity>>?,
                            response: Response<HistoryTodayEntity>?
                        ) {
                            // A non-OK response and OK data that is null both end in the error
                            // with message "2".
                            if (response != null && BaseHttp.responseOK(response)) {
                                val data = response.data
                                if (data != null) {
                                    viewMap[month * 100 + day] = data
                                    emitter.onSuccess(data)
                                    return
                                }
                            }
                            emitter.onError(Exception("2"))
                        }

                        override fun onFailure(call: Call<Response<HistoryTodayEntity>>?, e: Throwable?) {
                            // A transport failure passes on its own throwable, or a message-"1"
                            // exception when that throwable is null.
                            emitter.onError(e ?: Exception("1"))
                        }
                    })
            }
        }.subscribeOn(IoScheduler.IO()).observeOn(IoScheduler.IO())
            .map(
                ListMapper
            ).observeOn(MainThreadScheduler.main()).subscribe(
                object : BaseSingleObserver<List<Any>>() {
                    override fun onSuccess(list: List<Any>) {
                        view?.onDataLoaded(list)
                    }

                    override fun onError(e: Throwable) {
                        val dc = view
                        // The error message is read as a number: "2" gives 2, and a null or
                        // non-numeric message gives 1.
                        dc?.onPosition(e.message?.toIntOrNull() ?: 1)
                    }
                }
            )
    }

    /**
     * For each non-empty category (births, events, commemorations, holidays) this adds a Label and
     * then one NamedValue per entry whose title is not blank. The third argument is true only for
     * the first entry actually added, because skipped entries do not clear first. Example: two
     * births, one with a blank title, and no other data give Label, NamedValue(true),
     * AdFeedParams, HeaderCard.
     */
    private object ListMapper : (HistoryTodayEntity) -> ArrayList<Any> {
        override fun invoke(entity: HistoryTodayEntity): ArrayList<Any> {
            val list: ArrayList<Any> = ArrayList<Any>()
            val births: List<HistoryTodayEntity.HistoryEvent?>? =
                entity.birth.let { if (it != null && !it.isEmpty()) it else null }
            if (births != null) {
                list.add(Label("出生"))
                var first = true
                for (evente in births) {
                    if (evente == null || evente.title.isNullOrBlank()) continue
                    list.add(
                        NamedValue(evente.date, evente.title, first)
                    )
                    first = false
                }
                // Only the birth and event sections are followed by an AdFeedParams item.
                list.add(
                    AdFeedParams(1313, "YOUR_AD_SLOT_ID_1", "YOUR_AD_SLOT_ID_2", 2)
                )
            }
            val events: List<HistoryTodayEntity.HistoryEvent?>? =
                entity.events.let { if (it != null && !it.isEmpty()) it else null }
            if (events != null) {
                list.add(Label("大事件"))
                var first = true
                for (events in events) {
                    if (events == null || events.title.isNullOrBlank()) continue
                    list.add(
                        NamedValue(events.date, events.title, first)
                    )
                    first = false
                }
                list.add(
                    AdFeedParams(1314, "YOUR_AD_SLOT_ID_3", "YOUR_AD_SLOT_ID_4", 3)
                )
            }
            val commemorate: List<HistoryTodayEntity.HistoryEvent?>? =
                entity.commemorate.let { if (it != null && !it.isEmpty()) it else null }
            if (commemorate != null) {
                list.add(Label("纪念日"))
                var first = true
                for (commemorate in commemorate) {
                    if (commemorate == null || commemorate.title.isNullOrBlank()) continue
                    list.add(
                        NamedValue(commemorate.date, commemorate.title, first)
                    )
                    first = false
                }
            }
            val holiday: List<HistoryTodayEntity.HistoryEvent?>? =
                entity.holiday.let { if (it != null && !it.isEmpty()) it else null }
            if (holiday != null) {
                list.add(Label("节假日"))
                var first = true
                for (holiday in holiday) {
                    if (holiday == null || holiday.title.isNullOrBlank()) continue
                    list.add(
                        NamedValue(holiday.date, holiday.title, first)
                    )
                    first = false
                }
            }
            // The HeaderCard is added last, and only when some section produced an item.
            if (!list.isEmpty()) {
                list.add(HeaderCard())
            }
            return list
        }
    }

    companion object {
        /**
         * Held in the companion object, so all presenter instances share it; a concurrent map
         * handles the read inside the single and the write in the response callback.
         */
        private val viewMap = ConcurrentHashMap<Int, HistoryTodayEntity>()
    }
}
