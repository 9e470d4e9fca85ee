/*
 * Drives a RefreshLayout, inflated from the weather tab's layout, with synthetic touch events, and
 * reads the header's or footer's TextView to see which state the layout reports. The header test
 * makes a short and a long released drag through drag, counts onRefresh calls and then calls
 * settle. The footer test pushes up and back within one gesture that is never released. Each test
 * attaches the layout through weatherLayout before any touch, and idle advances the main looper by
 * one second so that delayed steps finish.
 */
package com.evtelix.huangli.view

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.TextView
import com.evtelix.calendar.R
import com.ralrazo.home.weather.view.refresh.WeatherRefreshHeader
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RefreshLayoutTest {

    @Test
    fun pullingTheWeatherListDownPastTheHeaderRefreshesIt() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var refreshes = 0
        val layout = weatherLayout(activity) {
            it.setHeader(WeatherRefreshHeader(activity))
            it.setRefreshListener(object : RefreshLayout.RefreshListener {
                override fun onRefresh() {
                    refreshes++
                }

                override fun onLoadMore() {
                }
            })
        }
        // The cast fails the test if the header's view is not a TextView.
        val headerText = layout.headerView as TextView

        // A short pull springs back without a refresh.
        drag(layout, 2)
        idle()
        // Two moves of 40 px take the finger from y 100 to 180, 80 px in all, which stays short of
        // the refresh trigger.
        assertEquals(0, refreshes)
        assertEquals(activity.getString(R.string.weather_pull_to_refresh), headerText.text.toString())

        // A long pull, released, refreshes once and shows it; settling returns the header's text.
        drag(layout, 8)
        // Eight moves give 320 px. The text is read before any idle, so the refreshing state is
        // already shown when the release has been handled.
        assertEquals(activity.getString(R.string.weather_refreshing), headerText.text.toString())
        idle()
        // Once posted work has run, the listener has been called exactly once for the one release.
        assertEquals(1, refreshes)
        layout.settle()
        idle()
        assertEquals(activity.getString(R.string.weather_pull_to_refresh), headerText.text.toString())
    }

    @Test
    fun aFooterPushedPastItsTriggerAndBackSaysSoEachWay() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The weather header's indicator, as a footer: its text tells what it was last told.
        val layout = weatherLayout(activity) { it.setFooter(WeatherRefreshHeader(activity)) }
        val footerText = layout.footerView as TextView

        val start = SystemClock.uptimeMillis()
        var y = 600f
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 300f, y, 0))
        // Event times here come from the current uptime, unlike drag's fixed 10 ms steps. No
        // ACTION_UP is sent, so the whole push stays one gesture in progress.
        fun move(step: Float, times: Int) = repeat(times) {
            y += step
            layout.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 300f, y, 0))
        }
        // From y 600, eight moves of -40 reach 280, 320 px up, which is past the footer's trigger.
        move(-40f, 8)
        assertEquals(activity.getString(R.string.weather_release_to_refresh), footerText.text.toString())
        // Six moves of +40 bring y back to 520, only 80 px up, which is short of the trigger
        // again.
        move(40f, 6)
        assertEquals(activity.getString(R.string.weather_pull_to_refresh), footerText.text.toString())
    }

    /** The weather tab's layout, joined as WeatherTabFragment joins it by [join], then attached as the tab is. */
    private fun weatherLayout(activity: Activity, join: (RefreshLayout) -> Unit): RefreshLayout {
        val root = LayoutInflater.from(activity).inflate(R.layout.fragment_tab_weather, null)
        val layout = root.findViewById<RefreshLayout>(R.id.refresh_layout)
        // join runs before setContentView, so the header or footer is already in place when the
        // layout is first attached.
        join(layout)
        // Attached: the layout posts its steps to the view's queue.
        activity.setContentView(root)
        // Runs the steps the layout posted on attach, before any touch reaches it.
        idle()
        return layout
    }

    private fun drag(layout: RefreshLayout, moves: Int) {
        // Sends a down at y 100, then `moves` moves 40 px and 10 ms apart, then an up at the last
        // y. With moves = 8 the up comes at y 420 and at start + 90 ms.
        val start = SystemClock.uptimeMillis()
        var y = 100f
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 300f, y, 0))
        repeat(moves) {
            y += 40f
            layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 10L * (it + 1), MotionEvent.ACTION_MOVE, 300f, y, 0))
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(start, start + 10L * (moves + 1), MotionEvent.ACTION_UP, 300f, y, 0))
    }

    private fun idle() {
        // idleFor also moves the looper's clock ahead, so tasks posted with delays due within the
        // second run as well, not only those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
