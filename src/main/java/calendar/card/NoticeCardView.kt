/*
 * Shows one item in the calendar tab's notice card, either a reminder or a notice, and for notices
 * counts down the time left. setNoticeData resets the optional views, cancels any timer and hands
 * off to bindReminder or bindNotice. Attaching rebinds the stored item. Detaching cancels the
 * timer and clears dataBound so the next attach binds again. bindNotice derives the seconds left
 * from the item's clock fields, and startCountdown drives CountdownTimer, which refreshes the time
 * text and posts NoticeEvent(false) through EventBus when time runs out.
 */
package calendar.card

import analytics.Analytics
import android.content.Context
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.model.flags.NoticeEvent
import app.navigation.LinkRouter
import app.ui.permission.SuperClickWrapper
import app.util2.ImageLoader
import com.bumptech.glide.Glide
import com.ralrazo.http.entity.NoticeItem
import com.ralrazo.reminder.activity.EditReminderActivity
import com.evtelix.calendar.R
import org.greenrobot.eventbus.EventBus
import reminder.Reminder
import app.thread.ThreadUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.ceil
import strings.StringUtils

/**
 * 日历页notice card
 */
class NoticeCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val iconView: ImageView
    private val contentView: TextView
    private val buttonView: TextView
    private val timeView: TextView
    private val dividerView: View
    private val arrowView: ImageView

    /**
     * At most one timer runs; startCountdown and setNoticeData cancel the old one first.
     */
    private var timer: CountDownTimer? = null
    private var remainSeconds = 0
    /**
     * True while a countdown that began with over an hour left is in its hour-step phase; ticks
     * are then ignored and onFinish starts a new countdown instead of ending.
     */
    private var finished = false
    /**
     * Cleared on detach so the rebind in onAttachedToWindow is not skipped by setNoticeData's
     * equality check.
     */
    private var dataBound = false
    private var noticeData: Any? = null
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

    init {
        inflate(context, R.layout.item_card_notice, this)

        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = VERTICAL

        iconView = findViewById(R.id.iv_icon)
        contentView = findViewById(R.id.tv_content)
        buttonView = findViewById(R.id.tv_btn)
        timeView = findViewById(R.id.tv_time)
        arrowView = findViewById(R.id.iv_arrow_right)

        dividerView = findViewById(R.id.view_divider2)
    }

    /**
     * Empty above 7200 s and at zero or below. From 3601 to 7200 s it is the fixed two-hour label.
     * From 1 to 3600 s it is minutes rounded up, e.g. 61 s gives 2 and 3600 s gives 60.
     */
    private fun formatRemainTime(remainSeconds: Int): String {
        if (remainSeconds <= 7200) {
            return if (remainSeconds > 3600) {
                "2小时"
            } else {
                if (remainSeconds > 0) {
                    "${ceil(remainSeconds.toDouble() / 60).toInt()}分钟"
                } else {
                    ""
                }
            }
        } else {
            return ""
        }
    }

    fun cancelCountdown() {
        timer?.cancel()
        timer = null
    }

    private fun bindNotice(data: NoticeItem) {
        ImageLoader.loadInto(context, data.icon, iconView)
        contentView.text = data.message
        // Without button text the button stays GONE, as set by setNoticeData.
        if (null != data.buttonText && !StringUtils.isEmpty(data.buttonText)) {
            buttonView.text = data.buttonText
            buttonView.visibility = VISIBLE
        }

        // remainTime less whole seconds elapsed since mInitTimeInMillis on the elapsedRealtime
        // clock; e.g. remainTime 3000 with 200500 ms elapsed gives 2800.
        remainSeconds = data.remainTime - ((SystemClock.elapsedRealtime() - data.mInitTimeInMillis) / 1000).toInt()
        // Only status 4 with at most two hours left counts down; startCountdown handles the
        // zero-or-below case.
        if (data.status == 4 && remainSeconds <= 7200) {
            startCountdown(data)
        }

        setOnClickListener(SuperClickWrapper {
            val noticeType = data.noticeType
            // Only noticeType 2 has a click action (open url in a web view and log); other types
            // do nothing.
            when (noticeType) {
                2 -> {
                    LinkRouter.openWebView(context, "", data.url)
                    Analytics.track("tabcalendar_cardnotice_click", "lamp")
                }
            }
        })
    }


    /**
     * Holds the card and notice so its callbacks can update the card's fields and text directly.
     */
    private class CountdownTimer(
        millisInFuture: Long,
        countDownInterval: Long,
        private val card: NoticeCardView,
        private val data: NoticeItem
    ) :
        CountDownTimer(millisInFuture, countDownInterval) {

        /**
         * In the hour-step phase this recomputes the seconds left from the clock and starts a
         * fresh countdown. Otherwise it clears the text and posts NoticeEvent(false) after 5 s.
         */
        override fun onFinish() {
            if (card.finished) {
                card.remainSeconds =
                    data.remainTime - ((SystemClock.elapsedRealtime() - data.mInitTimeInMillis) / 1000).toInt()
                card.startCountdown(data)
                return
            }
            ThreadUtils.postDelayed({
                card.timeView.text = ""
                EventBus.getDefault().post(NoticeEvent(false))
            }, 5000L)
        }

        override fun onTick(millisUntilFinished: Long) {
            if (card.finished) {
                return
            }
            // Truncates to whole seconds before storing and formatting.
            val remainSeconds = (millisUntilFinished / 1000).toInt()
            card.remainSeconds = remainSeconds
            card.timeView.text = card.formatRemainTime(remainSeconds)
        }
    }

    private fun startCountdown(data: NoticeItem) {
        // Zero or less clears the text and posts NoticeEvent(false) at once; more than 7200 s
        // starts nothing.
        if (remainSeconds <= 0) {
            timeView.text = ""
            EventBus.getDefault().post(NoticeEvent(false))
            return
        } else if (remainSeconds > 7200) {
            return
        }
        timeView.text = formatRemainTime(remainSeconds)
        timeView.visibility = VISIBLE
        cancelCountdown()
        // By default, one-minute ticks over the whole remaining time.
        var millis = 60000L
        var totalMillis = remainSeconds * 1000L
        finished = false
        // 超过一小时时按小时间隔倒计时
        if (remainSeconds > 3600) {
            millis = 3600000
            finished = true
            totalMillis -= millis
        }
        this.timer = CountdownTimer(totalMillis, millis, this, data)
        this.timer?.start()
    }

    private fun bindReminder(data: Reminder) {
        // Any error from Glide is ignored, leaving the icon as it was.
        try {
            Glide.with(context)
                .load(R.drawable.card_notice_reminder)
                .into(iconView)
        } catch (ignored: Throwable) {
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = data.timeInMillis
        val time = timeFormat.format(calendar.time)
        // Time of day, then the name, with an anniversary suffix for type 2 and a birthday suffix
        // for types 1 and 1001.
        val textContent = when (data.type) {
            2 -> {
                time + " " + data.name + "纪念日"
            }
            1, 1001 -> {
                time + " " + data.name + "生日"
            }
            else -> {
                time + " " + data.name
            }
        }
        contentView.text = textContent

        setOnClickListener(SuperClickWrapper {
            EditReminderActivity.launch(context, data.id)
            Analytics.track("tabcalendar_cardnotice_click", "reminder")
        })

        // Only reminders show the arrow; setNoticeData hides it first.
        arrowView.visibility = VISIBLE
    }

    fun setDividerVisible(visible: Boolean) {
        dividerView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setNoticeData(any: Any?) {
        // An equal item that is already bound is skipped, so repeated calls do not restart the
        // countdown.
        if (this.dataBound && this.noticeData == any) {
            return
        }
        this.noticeData = any
        this.dataBound = true
        cancelCountdown()
        this.timeView.visibility = GONE
        this.buttonView.visibility = GONE
        this.arrowView.visibility = GONE

        // Any other type, including null, leaves the optional views hidden and the previous icon
        // and text in place.
        if (any is Reminder) {
            bindReminder(any)
        } else if (any is NoticeItem) {
            bindNotice(any)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Because detach cleared dataBound, this rebinds the stored item and restarts a countdown
        // cancelled on detach.
        setNoticeData(noticeData)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelCountdown()
        dataBound = false
    }
}
