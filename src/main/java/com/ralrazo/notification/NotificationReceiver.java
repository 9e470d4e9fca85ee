/*
 * Routes notification broadcasts by their action: each case logs an analytics event, then may open
 * the home screen or a link and collapse the status bar panel. The home screen is reached through
 * openHome, which chooses between the home screen and the splash screen based on
 * ActivityNavigator.isActivityAlive.
 */
package com.ralrazo.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralrazo.home.view.HomeActivity;
import com.ralrazo.startup.SplashActivity;

import app.navigation.ActivityNavigator;
import app.navigation.LinkRouter;

import analytics.Analytics;

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing context, intent or action ends handling with no event logged.
        if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String action = intent.getAction();
        switch (action) {
            case "com.evtelix.calendar.action.notification_delete":
                Analytics.onEvent("all_notification_delete");
                return;
            case "com.evtelix.calendar.action.open_app":
                Analytics.onEvent("resident_notification_click");
                openHome(context, 0);
                collapseStatusBar(context);
                return;
            case "com.evtelix.calendar.action.notification_click":
                Analytics.onEvent("all_notification_click");
                String clickLink = intent.getStringExtra("click");
                // openExternalUrl reports whether it handled the "click" link; when it did not,
                // the home screen opens instead.
                if (!LinkRouter.openExternalUrl(context, clickLink)) {
                    openHome(context, 0);
                }
                String eventCode = intent.getStringExtra("code");
                // The optional "code" extra is itself logged as an event name, after the generic
                // click event.
                if (!TextUtils.isEmpty(eventCode)) {
                    Analytics.onEvent(eventCode);
                }
                collapseStatusBar(context);
                return;
            case "com.evtelix.calendar.action.open_weather_tab":
                openHome(context, 2);
                collapseStatusBar(context);
                return;
            case "com.evtelix.calendar.action.local_push_click":
                Analytics.onEvent("all_notification_click");
                Analytics.onEventValue("localpush_click", intent.getStringExtra("key_local_push_event_param"));
                // Unlike the click case, a link that cannot be opened has no home-screen fallback.
                LinkRouter.openExternalUrl(context, intent.getStringExtra("key_local_push_url"));
                collapseStatusBar(context);
                return;
            default:
                return;
        }
    }

    /**
     * When the home screen is not alive the splash screen starts instead, and the requested tab
     * index is not passed on.
     */
    public final void openHome(Context context, int tab) {
        if (ActivityNavigator.isActivityAlive(context, HomeActivity.class)) {
            HomeActivity.start(context, tab);
        } else {
            ActivityNavigator.start(context, SplashActivity.class);
        }
    }

    public static void collapseStatusBar(Context context) {
        // Collapsing goes through reflection on the "statusbar" service, and any failure,
        // including a null service, is swallowed so handling still returns normally.
        try {
            Object systemService = context.getSystemService("statusbar");
            systemService.getClass().getMethod("collapsePanels").invoke(systemService);
        } catch (Throwable ignored) {
        }
    }
}
