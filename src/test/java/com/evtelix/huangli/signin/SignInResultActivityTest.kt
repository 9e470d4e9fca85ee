/*
 * Sets the app context, starts StubServer and points ApiService at it, then calls
 * SignInResultActivity.launch with 3 and builds the activity that this launch started. It runs the
 * main looper until the pager's adapter has pages. It then checks that there are three pages, that
 * the third one, titled 财运, is selected, and that a total-times text for one day appears somewhere
 * under the pager. collect walks the view tree depth first and gathers the text of each TextView
 * whose id is tv_total_times.
 */
package com.evtelix.huangli.signin

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.api.ApiService
import appbase.AppContextHolder
import com.evtelix.calendar.R
import com.evtelix.huangli.signin.view.SignInResultActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.StubServer

/** Check-in: the backend stand-in counts the day for the thing, and the screen opens on its page. */
@RunWith(RobolectricTestRunner::class)
class SignInResultActivityTest {

    @Test
    fun checkingInCountsTheDayAndOpensThatThingsPage() {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.context = app
        StubServer.start()
        ApiService.setBaseUrl(StubServer.appApiUrl())

        SignInResultActivity.launch(app, 3)
        // nextStartedActivity is the intent that launch(app, 3) started, so the activity is built
        // from exactly that intent.
        val activity = Robolectric.buildActivity(SignInResultActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.vp_signin_result)
        val end = System.currentTimeMillis() + 20000
        // The adapter can be null until it is set, and ?: 0 counts that as empty. The loop gives
        // up after 20 seconds.
        while ((pager.adapter?.count ?: 0) == 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more idle runs work queued in the same pass that filled the adapter, before the
        // assertions read the pager.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(3, pager.adapter!!.count)
        assertEquals(2, pager.currentItem)
        assertEquals("财运", pager.adapter!!.getPageTitle(2))
        assertEquals(View.VISIBLE, pager.visibility)
        val texts = ArrayList<String>()
        collect(pager, texts)
        assertEquals(true, texts.contains("已累计求财运 1 天"))
    }

    private fun collect(view: View, out: MutableList<String>) {
        // Matching by id collects the text from every page the pager currently holds as a child,
        // not only from the selected page.
        if (view is TextView && view.id == R.id.tv_total_times) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
