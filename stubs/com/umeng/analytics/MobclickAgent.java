package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Umeng analytics SDK's agent (com.umeng.analytics.MobclickAgent), which no registry serves: keeps
 * the page and session events it is given in memory for the process, in order, and sends nothing.
 */
public final class MobclickAgent {
    public enum PageMode {
        MANUAL
    }

    private static final List<String> EVENTS = new ArrayList<>();
    private static volatile PageMode pageMode;

    private MobclickAgent() {
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onPageStart(String page) {
        record("page_start", page);
    }

    public static void onPageEnd(String page) {
        record("page_end", page);
    }

    public static void onResume(Context context) {
        record("session_resume", context == null ? null : context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("session_pause", context == null ? null : context.getClass().getName());
    }

    public static void onEvent(Context context, String eventId) {
        record("event", eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record("event", eventId + "=" + label);
    }

    public static void reportError(Context context, String error) {
        record("error", error);
    }

    private static void record(String kind, String name) {
        synchronized (EVENTS) {
            EVENTS.add(SystemClock.elapsedRealtime() + " " + kind + " " + name);
        }
    }
}
