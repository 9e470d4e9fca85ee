package analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import appbase.AppContextHolder;

/**
 * Reports the app's named events, with or without a value, and its caught errors to the
 * analytics service.
 */
public class Analytics {

    protected Analytics() {
    }

    /** Reports the event; a null or empty id is not reported. */
    public static void onEvent(String eventId) {
        report(eventId, null);
    }

    /** Reports the event with its value (a label such as "birthday"); a null or empty id is not reported. */
    public static void onEvent(String eventId, String value) {
        report(eventId, value);
    }

    public static void logEvent(String eventId) {
        report(eventId, null);
    }

    public static void logEvent(String eventId, String value) {
        report(eventId, value);
    }

    public static void track(String eventId) {
        report(eventId, null);
    }

    public static void track(String eventId, String value) {
        report(eventId, value);
    }

    public static void trackEvent(String eventId) {
        report(eventId, null);
    }

    public static void record(String eventId) {
        report(eventId, null);
    }

    public static void onEventValue(String eventId, String value) {
        report(eventId, value);
    }

    public static void onEventWithValue(String eventId, String value) {
        report(eventId, value);
    }

    public static void onEventWithParam(String eventId, String value) {
        report(eventId, value);
    }

    public static void logEventValue(String eventId, String value) {
        report(eventId, value);
    }

    public static void logEventWithValue(String eventId, String value) {
        report(eventId, value);
    }

    public static void logEventWithParam(String eventId, String value) {
        report(eventId, value);
    }

    public static void logEventWithLabel(String eventId, String value) {
        report(eventId, value);
    }

    public static void trackEventWithValue(String eventId, String value) {
        report(eventId, value);
    }

    /** Reports a caught error's text. */
    public static void log(String error) {
        Context context = AppContextHolder.getContext();
        if (context == null || error == null || error.isEmpty()) {
            return;
        }
        MobclickAgent.reportError(context, error);
    }

    private static void report(String eventId, String value) {
        Context context = AppContextHolder.getContext();
        if (context == null || eventId == null || eventId.isEmpty()) {
            return;
        }
        if (value == null) {
            MobclickAgent.onEvent(context, eventId);
        } else {
            MobclickAgent.onEvent(context, eventId, value);
        }
    }
}
