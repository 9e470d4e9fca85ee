/*
 * Marks privacy as agreed, runs CalendarApplication.initBackgroundServices, and drains the
 * application's queue of started services, keeping the class names in the com.ralrazo.daemon
 * package. These must be exactly DaemonService and then RemoteDaemonService, in that order. Each
 * one is then created with Robolectric, and the binder its onBind(null) returns, read as
 * DaemonService2, must report the service's own class name.
 */
package com.ralrazo.daemon

import app.prefs.StartupConfigStore
import com.ralrazo.app.CalendarApplication
import com.ralrazo.daemon.service.RemoteDaemonService
import ipc.daemon.DaemonService2
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The keep-alive services that the start launches once privacy is agreed, and the name each one's binder answers. */
@RunWith(RobolectricTestRunner::class)
class DaemonServiceTest {

    @Test
    fun eachKeepAliveServiceTheStartLaunchesAnswersItsOwnName() {
        StartupConfigStore.markPrivacyAgreed()
        CalendarApplication.initBackgroundServices()
        // Each nextStartedService call removes one intent from the queue. generateSequence stops
        // at the first null, which comes once the queue is empty.
        val started = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .mapNotNull { it.component?.className }.filter { it.startsWith("com.ralrazo.daemon") }.toList()
        assertEquals(listOf(DaemonService::class.java.name, RemoteDaemonService::class.java.name), started)

        for (name in started) {
            @Suppress("UNCHECKED_CAST")
            val service = Robolectric.buildService(Class.forName(name) as Class<DaemonService>).create().get()
            // The name must equal the full class name taken from the started intent, so each
            // binder has to identify the service that created it.
            assertEquals(name, (service.onBind(null) as DaemonService2).name)
        }
    }
}
