/*
 * Feeds MobPushNotifyMessage extras to PushReceiver's opened-notification callback and reads back
 * the VIEW intent it starts. openedLink idles the main looper for 300 ms before reading, so a
 * start posted there is run first, and then checks that the intent resolves to HomeActivity. An
 * action name alone is turned into an app link with the action as its host. A mobpush_link_k
 * template takes precedence over the action, with mobpush_link_v appended as the query.
 */
package app.push

import android.content.Intent
import com.mob.pushsdk.MobPushNotifyMessage
import com.ralrazo.home.view.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A tapped push notification opens the app link that its extras name. */
@RunWith(RobolectricTestRunner::class)
class PushReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun openedLink(vararg extras: Pair<String, String>): Intent {
        // The pairs are put straight into the message's extrasMap, so later pairs overwrite
        // earlier ones that share a key.
        val message = MobPushNotifyMessage().apply { extrasMap.putAll(extras) }
        PushReceiver().onNotifyMessageOpenedReceive(app, message)
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The app link resolves to the home screen, which hands it on to its screen.
        assertEquals(HomeActivity::class.java.name,
            app.packageManager.resolveActivity(opened, 0)!!.activityInfo.name)
        return opened
    }

    @Test
    fun anActionOrALinkTemplateIsRoutedAsAnAppLink() {
        // An action alone becomes a link whose host is the action name.
        assertEquals("com.evtelix.calendar://shichen/android", openedLink("action" to "shichen").dataString)
        // The web action carries its url as a percent-encoded url query parameter.
        assertEquals("com.evtelix.calendar://web/android?url=https%3A%2F%2Fexample.com",
            openedLink("action" to "web", "url" to "https://example.com").dataString)
        // A link template wins over the action, with its parameters appended.
        assertEquals("com.evtelix.calendar://dreamdetail/android?dreamId=7",
            openedLink("mobpush_link_k" to "com.evtelix.calendar://dreamdetail/android",
                "mobpush_link_v" to "dreamId=7", "action" to "main").dataString)
    }

    @Test
    fun aLinkTemplateWithoutParametersOpensAsGiven() {
        // A template that already holds its query is used unchanged when no parameters are given.
        assertEquals("com.evtelix.calendar://dreamdetail/android?dreamId=7",
            openedLink("mobpush_link_k" to "com.evtelix.calendar://dreamdetail/android?dreamId=7").dataString)
    }
}
