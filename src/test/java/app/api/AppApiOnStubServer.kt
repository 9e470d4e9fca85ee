package app.api

import appbase.AppContextHolder
import org.robolectric.RuntimeEnvironment
import server.StubServer

/** The tests' common start of the app's own API on the backend stand-in, as the README gives it. */
object AppApiOnStubServer {

    fun start() {
        AppContextHolder.context = RuntimeEnvironment.getApplication()
        StubServer.start()
        ApiService.setBaseUrl(StubServer.appApiUrl())
        ApiService.setHostUrl(StubServer.baseUrl())
    }
}
