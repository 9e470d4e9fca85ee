package ad

import ad.init.AdConfig
import ad.init.AdSdkInitializer
import android.app.Activity
import appbase.AppContextHolder
import com.sdk.adsdk.database.AdSdkDb
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import server.StubServer

/** The ad tests' common start: the ad SDK on the backend stand-in, and an activity to show the ads in. */
object AdSdkOnStubServer {

    fun start(): Activity {
        val app = RuntimeEnvironment.getApplication()
        AppContextHolder.context = app
        StubServer.start()
        val db = AdSdkDb.getInstance()
        AdSdkInitializer.init(
            app,
            AdConfig.AdConfigBuilder()
                .setValidBaseUrl(StubServer.baseUrl())
                .setUrgentBaseUrl(StubServer.baseUrl())
                .setAppName("calendar")
                .setGdtAppId("gdt_app")
                .build()
        )
        // The SDK is set up once per process; the wait is for this test's own set-up to finish.
        while (AdSdkDb.getInstance() === db) Thread.sleep(20)
        return Robolectric.buildActivity(Activity::class.java).setup().get()
    }
}
