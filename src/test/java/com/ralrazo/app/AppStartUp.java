package com.ralrazo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralrazo.reminder.helper.EventDealService;

import java.util.ConcurrentModificationException;

/**
 * CalendarApplication fills and resets its databases on a start-up thread, which ends by starting
 * EventDealService. A test that uses those databases begins after it, so that the thread neither races
 * the test nor, cut off by a close in the test's @After, reaches into the next test of the class.
 */
public final class AppStartUp {
    private AppStartUp() {
    }

    public static void await(Application app) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end && !started(app)) {
            Thread.sleep(20);
        }
    }

    private static boolean started(Application app) {
        try {
            return shadowOf(app).getAllStartedServices().stream()
                    .anyMatch(i -> EventDealService.class.getName().equals(i.getComponent().getClassName()));
        } catch (ConcurrentModificationException e) {
            // A thread started a service while the list was being copied: look again.
            return false;
        }
    }
}
