/*
 * Shows a today's-fortune card for a SimpleCalendarHolder row, driven by the saved birthday user
 * info and by FortuneTabHelper. The holder does all the binding. With no saved name, it shows an
 * add prompt that launches UserInfoActivity. With a name but no fortune data, it shows a retry
 * prompt only when the row's date is today, and hides the card otherwise. With data, it fills
 * TodayFortuneView, and tapping that view starts HomeActivity. The two prompt listeners are built
 * once per holder and swapped onto the item view according to state.
 */
package com.ralrazo.home.calendar.view.binder

import ui.adapter.ActivityAdapter
import analytics.Analytics
import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import appbase.AppContextHolder
import app.birthday.BirthdayReminder
import app.ui.permission.SuperClickWrapper
import com.base.util.multitype.BaseViewHolder
import com.ralrazo.home.calendar.view.view.TodayFortuneView
import com.ralrazo.home.fortune.activity.UserInfoActivity
import com.ralrazo.home.view.HomeActivity
import com.evtelix.huangli.view.CardTitleView
import com.evtelix.huangli.view.MaskImageView
import com.evtelix.calendar.R
import app.fortune.FortuneTabHelper
import calendar.model.SimpleCalendarHolder
import app.navigation.CalendarUtils
import app.util2.NetworkUtil
import app.util2.ToastUtils
import java.util.Calendar

class CardFortuneBinder : ActivityAdapter<SimpleCalendarHolder, CardFortuneBinder.CardFortuneHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        val fortuneView = inflater.inflate(R.layout.card_fortune, parent, false)
        return CardFortuneHolder(fortuneView)
    }

    @SuppressLint("ClickableViewAccessibility")
    class CardFortuneHolder(itemView: View) : BaseViewHolder(itemView) {
        val titleView: CardTitleView = itemView.findViewById(R.id.card_fortune_main_title_view)
        val todayFortuneView: TodayFortuneView = itemView.findViewById(R.id.today_fortune_view)

        val noDataLayout: FrameLayout = itemView.findViewById(R.id.card_fortune_main_no_data_layout)
        val errorImage: MaskImageView = itemView.findViewById(R.id.card_fortune_main_error_image)
        val hintText: TextView = itemView.findViewById(R.id.tv_card_fortune_hint)
        val hintArrow: MaskImageView = itemView.findViewById(R.id.iv_card_fortune_hint_arrow)

        /**
         * Both listeners are built once in init, and showAddState or showNoDataState assigns one
         * of them to the item view, so rebinding creates no new listeners.
         */
        val addClickListener: SuperClickWrapper
        val retryClickListener: SuperClickWrapper

        private var touchDownX: Float = 0.toFloat()
        private var touchDownY: Float = 0.toFloat()

        private var title: String? = ""

        init {
            errorImage.setColorMaskEnable(true)
            errorImage.setColorStateList(MaskImageView.createColorStateList(Color.TRANSPARENT, Color.parseColor("#80ffffff")))

            hintArrow.setColorMaskEnable(true)
            hintArrow.setColorStateList(MaskImageView.createColorStateList(Color.TRANSPARENT, Color.parseColor("#80ffffff")))

            // The listener returns false so the touch is not consumed and normal click handling
            // still runs after the down position is recorded.
            itemView.setOnTouchListener { _: View, event: MotionEvent? ->
                event?.let {
                    when (event.action) {
                        MotionEvent.ACTION_DOWN -> {
                            touchDownX = event.x
                            touchDownY = event.y
                        }
                        else -> {
                        }
                    }
                }
                false
            }

            addClickListener = SuperClickWrapper(View.OnClickListener { _ ->
                onCloseClick(itemView, itemView)
            })
            retryClickListener = SuperClickWrapper(View.OnClickListener { _ ->
                onErrorClick(itemView)
            })
        }

        fun bind(item: SimpleCalendarHolder?) {
            if (item == null) {
                setItemVisible(false)
                return
            }

            setItemVisible(true)

            // The fortune is always looked up for the current time, not the row's date; the row's
            // date only decides whether missing data shows the retry state or hides the card.
            val nowCalendar = Calendar.getInstance()

            val birthInfo = BirthdayReminder.loadUserInfo()
            title = birthInfo?.name ?: ""

            // The title is reset to the nameless form first, so a card left in the add or no-data
            // state never shows a previous name.
            updateTitle(null)

            val isSameDay = CalendarUtils.isSameDay(nowCalendar, item.calendar)

            // Missing user info counts as having no name and leads to the add state.
            val hasName = birthInfo?.hasName() ?: false
            if (hasName) {
                val todayEntity = FortuneTabHelper.getTodayEntity(birthInfo, nowCalendar)
                if (todayEntity == null) {
                    if (isSameDay) {
                        showNoDataState()
                    } else {
                        setItemVisible(false)
                    }
                    return
                }

                updateTitle(birthInfo?.name)

                todayFortuneView.bindFortune("", todayEntity)
                todayFortuneView.visibility = View.VISIBLE

                noDataLayout.visibility = View.GONE

                // In the data state only the fortune view is clickable, and any prompt listener
                // left on the item view from an earlier state is removed.
                todayFortuneView.setOnClickListener(
                    SuperClickWrapper(View.OnClickListener { v ->
                        onOpenClick(v)
                    }))
                itemView.setOnClickListener(null)
            } else {
                showAddState()
            }
        }

        private fun onOpenClick(view: View) {

            Analytics.track("tabcalendar_cardfortune_open_click")

            HomeActivity.startWithParams(view.context, 3, null, null, "today")
        }

        /**
         * Handles the add prompt: it tracks the event under the close name and launches
         * UserInfoActivity with the item view's context.
         */
        private fun onCloseClick(itemView: View, view: View) {

            Analytics.track("tabcalendar_cardfortune_close_click")

            UserInfoActivity.launchOpenFortune(itemView.context)
        }

        /**
         * Refetches using freshly loaded user info; it shows a toast on start and on error, and
         * broadcasts the update_fortune action on success. The error-click event is tracked after
         * fetchFortune returns, whatever the listener later reports.
         */
        private fun onErrorClick(view: View) {

            FortuneTabHelper.fetchFortune(BirthdayReminder.loadUserInfo(), object : FortuneTabHelper.FortuneLoadListener {
                override fun onSuccess() {
                    AppContextHolder.getContext().sendBroadcast(Intent("com.evtelix.calendar.action.update_fortune"))
                }

                override fun onStart() {
                    ToastUtils.show(R.string.fetch_fortune)
                }

                override fun onError() {
                    ToastUtils.show(R.string.fetch_fortune_failed)
                }
            })

            Analytics.track("tabcalendar_cardfortune_err_click")

        }

        /**
         * Text longer than seven characters, counting the appended 的, drops the 今日 prefix. For
         * example, a six-character name gives seven characters and keeps 今日运程, while a
         * seven-character name gives eight and gets 运程.
         */
        private fun updateTitle(name: String?) {
            val text = if (name.isNullOrBlank()) {
                ""
            } else {
                "${name}的"
            }

            titleView.setTitleText("$text${if (text.length > 7) {
                "运程"
            } else {
                "今日运程"
            }}")

            titleView.setSubtitleText(AppContextHolder.getContext().getString(R.string.card_fortune_subtitle))
        }


        /**
         * In the retry state, the hint is chosen by network availability at bind time, the arrow
         * is hidden and a tap refetches the fortune.
         */
        private fun showNoDataState() {
            todayFortuneView.visibility = View.GONE
            noDataLayout.visibility = View.VISIBLE
            errorImage.setImageResource(R.drawable.card_fortune_unopened_none)
            if (NetworkUtil.isNetworkAvailable()) {
                hintText.setText(R.string.card_fortune_no_data)
            } else {
                hintText.setText(R.string.card_fortune_no_network)
            }
            hintArrow.visibility = View.GONE
            itemView.setOnClickListener(retryClickListener)
        }

        /**
         * In the add state, the arrow is shown and a tap goes through addClickListener.
         */
        private fun showAddState() {
            todayFortuneView.visibility = View.GONE
            noDataLayout.visibility = View.VISIBLE
            errorImage.setImageResource(R.drawable.card_fortune_unopened_add)
            hintText.setText(R.string.open_fortune)
            hintArrow.visibility = View.VISIBLE
            itemView.setOnClickListener(addClickListener)
        }
    }

    /**
     * All binding is delegated to the holder.
     */
    override fun onBindViewHolder(holder: CardFortuneHolder, i: Int, item: SimpleCalendarHolder) {
        holder.bind(item)
    }

    /**
     * Counts a show only if the last bind left the card visible.
     */
    override fun onViewAttached(holder: CardFortuneHolder) {
        if (holder.isItemVisible()) {
            Analytics.track("tabcalendar_cardfortune_show")
        }
    }
}
