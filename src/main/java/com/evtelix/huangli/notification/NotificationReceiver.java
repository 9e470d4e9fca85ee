/*
 * Turns notification broadcasts into navigation and analytics events. onReceive maps the action
 * string to a local code, then handles open-app taps, notification clicks and deletions,
 * city-choice permission requests and local push clicks, each logging its own events. Opening the
 * app reuses HomeActivity if it is alive and otherwise starts CalendarActivity. After OPPO
 * open-app requests, local push clicks and a decided permission result, the status bar panel is
 * collapsed.
 */
package com.evtelix.huangli.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import analytics.Analytics;
import common.permission.request.callback.PermissionCallback;

import com.evtelix.huangli.activity.AllEventsActivity;
import com.evtelix.huangli.activity.UserInformationActivity;
import com.evtelix.huangli.model.UserInfo;
import com.evtelix.huangli.profile.ProfileStore;
import com.evtelix.huangli.home.HomeActivity;
import com.evtelix.huangli.permission.PermissionUtils;
import com.evtelix.huangli.startup.CalendarActivity;
import com.evtelix.huangli.utils.AdJumpUtils;

import java.lang.reflect.Method;
import app.navigation.ActivityNavigator;
import app.ui.DateUtils2;

public class NotificationReceiver extends BroadcastReceiver {
    // true while a permission request for choosing city is pending
    private boolean requestingPermission = false;

    /**
     * Reaches the statusbar system service and its collapsePanels method by reflection. Any
     * failure, such as a null service or a missing method, is ignored, so collapsing is best
     * effort.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method collapse = statusBarService.getClass().getMethod("collapsePanels");
            collapse.invoke(statusBarService);
        } catch (Throwable ignored) {

        }
    }

    private void openFortune(final Context context) {
        UserInfo info = ProfileStore.getUserInfo(context);
        // A missing or incomplete profile sends the user to edit their information instead of
        // opening the fortune view.
        if (info != null && info.isComplete()) {
            HomeActivity.start(context, 3, null, null, "week");
        } else {
            UserInformationActivity.startForEdit(context);
        }
    }

    private void openAllEvents(final Context context) {
        AllEventsActivity.launch(context);
    }

    private void openHomeOrCalendar(final Context context) {
        if (ActivityNavigator.isActivityAlive(context, HomeActivity.class)) {
            HomeActivity.start(context, 0);
        } else {
            DateUtils2.startActivity(context, CalendarActivity.class);
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }

        String action = intent.getAction();
        // An intent without an action is dropped here, and an unknown action keeps NONE and
        // matches no branch below, so it also does nothing.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        // These codes are local to this method, and only the six action strings below set them.
        final int NONE = -1;
        final int OPEN_APP = 0;
        final int NOTIFICATION_CLICK = 1;
        final int NOTIFICATION_DELETE = 2;
        final int CHOOSE_CITY = 3;
        final int OPEN_APP_OPPO_REQUEST = 4;
        final int LOCAL_PUSH_CLICK = 5; // 推送后用户点击

        int actionType = NONE;
		// normal calendar notification click action
        if ("com.evtelix.calendar.action.notification_click".equals(action)) {
            actionType = NOTIFICATION_CLICK;
		}
		// normal calendar notification delete action
		else if ("com.evtelix.calendar.action.notification_delete".equals(action)) {
			actionType = NOTIFICATION_DELETE;
		}
		// open-app action for oppo
		else if ("com.evtelix.calendar.action.open_app_oppo".equals(action)) {
			actionType = OPEN_APP_OPPO_REQUEST;
		}
		// open-app action
		else if ("com.evtelix.calendar.action.open_app".equals(action)) {
			actionType = OPEN_APP;
		}
		// choose city
		else if ("com.evtelix.calendar.action.choose_city".equals(action)) {
			actionType = CHOOSE_CITY;
		} else if ("com.evtelix.calendar.action.local_push_click".equals(action)) {
			actionType = LOCAL_PUSH_CLICK;
		}

        // open app
        switch (actionType) {
			case OPEN_APP: {
				// showType picks only the analytics event, plus the fortune callback for 1, and
				// every value ends in the same openHomeOrCalendar.
				int showType = intent.getIntExtra("showType", 0);
				if (showType == 1) {
					Analytics.onEvent("resident_notification_fortune_click");
					ResidentNotificationController.onFortuneClick(context);
				} else if (showType == 2) {
					Analytics.onEvent("resident_notification_reminder_click");
				} else {
					Analytics.onEvent("resident_notification_calendar_click");
				}
				openHomeOrCalendar(context);
				return;
			}
		}

		if (actionType == OPEN_APP_OPPO_REQUEST) {
			// Here openType chooses the destination: 1 opens fortune, 2 opens all events, and
			// anything else opens home or calendar. A missing extra reads as 0 and takes that last
			// path.
			int openType = intent.getIntExtra("openType", 0);
			if (openType == 1) {
				openFortune(context);
				Analytics.onEvent("resident_notification_fortune_click");
			} else if (openType == 2) {
				openAllEvents(context);
				Analytics.onEvent("resident_notification_reminder_click");
			} else {
				openHomeOrCalendar(context);
				Analytics.onEvent("resident_notification_calendar_click");
			}
        } else if (actionType == NOTIFICATION_CLICK) {
            // normal notification click. launch notification URL, or HomeActivity
            // if the URL can't be opened
            Analytics.onEvent("all_notification_click");
            // The home-or-calendar fallback runs whenever openUrl reports false for the click URL.
            if (!AdJumpUtils.openUrl(context, intent.getStringExtra("click"))) {
                openHomeOrCalendar(context);
            }

            // report statistical information if event id is valid
            String event = intent.getStringExtra("code");
            if (TextUtils.isEmpty(event)) {
                // This early return skips only the event report, because NOTIFICATION_CLICK never
                // reaches the final collapse.
                return;
            }
            Analytics.onEvent(event);
        } else if (actionType == NOTIFICATION_DELETE) {
            // normal notification was deleted by user. report deleted event and do
            // nothing else
            Analytics.onEvent("all_notification_delete");
        } else if (actionType == CHOOSE_CITY) {
            // notification for choosing city
            if (requestingPermission) {
                return;
            }

            requestingPermission = true;
            PermissionUtils.PermissionRequester.request(context, new PermissionCallback() {
                @Override
                public void onResult(String[] granted, String[] denied) {
                    requestingPermission = false;
                    // The city page opens only when something was granted and nothing was denied,
                    // and any denial routes to home instead.
                    if (granted != null && granted.length > 0 && (denied == null || denied.length == 0)) {
                        // user granted the permission. open the city page
                        DateUtils2.openUri(context, "com.evtelix.calendar://city/android");
                    } else if (denied != null && denied.length > 0) {
                        // user denied the permission. open home
						HomeActivity.start(context, 0, true);
                    } else {
                        // With nothing granted and nothing denied, no page is opened and the
                        // status bar stays open.
                        return;
                    }

                    collapseStatusBar(context);
                }
            });
        } else if (actionType == LOCAL_PUSH_CLICK) {
            // local push click. report additional event_id
            Analytics.onEvent("all_notification_click");
            // The event id and URL are passed on straight from the extras, with no empty check.
            Analytics.onEvent(intent.getStringExtra("key_local_push_event"));
            AdJumpUtils.openUrl(context, intent.getStringExtra("key_local_push_url"));
		}

		// NOTIFICATION_CLICK and NOTIFICATION_DELETE do not collapse here, and CHOOSE_CITY
		// collapses inside its permission callback.
		if (actionType == OPEN_APP_OPPO_REQUEST || actionType == LOCAL_PUSH_CLICK) {
			collapseStatusBar(context);
        }
    }
}
