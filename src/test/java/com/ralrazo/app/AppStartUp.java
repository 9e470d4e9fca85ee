package com.ralrazo.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralrazo.reminder.helper.EventDealService;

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
        while (System.currentTimeMillis() < end && shadowOf(app).getAllStartedServices().stream()
                .noneMatch(i -> EventDealService.class.getName().equals(i.getComponent().getClassName()))) {
            Thread.sleep(20);
        }
    }
}
