package com.ralrazo.startup

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.api.ApiService
import com.evtelix.calendar.R
import com.ralrazo.home.view.HomeActivity
import com.sdk.adsdk.http.api.AdApiList
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.StubServer
import tabconfig.TabConfig
import java.io.File
import java.time.Duration

/**
 * The README's start command (`mvn -q test -Dtest=StartApp`): Robolectric plays Android's part. The
 * stand-in server is up, the Application comes from the manifest, the launcher screen starts as on a
 * fresh install, the privacy consent is agreed, the splash ads of the SDK stand-ins run out, and the
 * home screen shows each of its tabs. Each screen reached is printed and drawn to target/start/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    private val out = File("target/start").apply { mkdirs() }

    @Test
    fun start() {
        StubServer.start()
        ApiService.setBaseUrl(StubServer.appApiUrl())
        ApiService.setHostUrl(StubServer.baseUrl())
        pointAdsAtServer()

        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClass(RuntimeEnvironment.getApplication(), SplashActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        settle(1)
        ShadowDialog.getLatestDialog()?.let { consent ->
            shot(splash, "1-consent", consent)
            clickText(consent.window!!.decorView, splash.getString(R.string.privacy_confirm))
            pointAdsAtServer()
        }
        var next: Intent? = null
        for (second in 1..30) {
            settle(1)
            if (second == 1) shot(splash, "2-splash")
            next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            if (next != null && next.component?.className == HomeActivity::class.java.name) break
        }
        check(next != null) { "the splash screen never handed on to the home screen" }
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        settle(3)
        TabConfig.getTabs().forEachIndexed { i, tab ->
            home.setCurrentIndicator(tab.type)
            settle(3)
            shot(home, "${3 + i}-tab-${tab.type}")
        }
    }

    /** The ad SDK's config names its own hosts; this machine's server stands in for them. */
    private fun pointAdsAtServer() {
        AdApiList.VALID_API = StubServer.adApiUrl()
        AdApiList.URGENT_API = StubServer.adApiUrl()
    }

    /** Lets the main thread's clock run on while the background work (network, databases) ends. */
    private fun settle(seconds: Int) {
        repeat(seconds * 4) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
    }

    private fun clickText(view: View, text: String): Boolean {
        if (view is TextView && view.text.toString() == text) return view.performClick()
        if (view is ViewGroup) for (i in 0 until view.childCount) if (clickText(view.getChildAt(i), text)) return true
        return false
    }

    private fun shot(activity: Activity, name: String, dialog: Dialog? = null) {
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(screen.width, 1), maxOf(screen.height, 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        dialog?.window?.decorView?.let { box ->
            canvas.translate((screen.width - box.width) / 2f, (screen.height - box.height) / 2f)
            box.draw(canvas)
        }
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("StartApp: ${activity.javaClass.simpleName}${if (dialog != null) " + consent dialog" else ""} -> target/start/$name.png")
    }
}
