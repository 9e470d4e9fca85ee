/*
 * Records one fixed-name Analytics event for each moment of the permission screen: a request
 * starting, no request to run, finishing, resuming again, a result arriving before stop, and a
 * failed start. Each method sends exactly one event name with no parameters.
 */
package com.drataro.epermission.util;

import android.content.Context;

import analytics.Analytics;

/**
 * Reports what happened to the permission screen.
 */
public final class PermissionStats {
    private PermissionStats() {
    }

    public static void onRequestStart(Context context) {
        Analytics.onEvent("permission_activity_request");
    }

    public static void onNoRequest(Context context) {
        Analytics.onEvent("permission_activity_no_request");
    }

    public static void onFinished(Context context) {
        Analytics.onEvent("permission_activity_finish");
    }

    public static void onResumeAgain(Context context) {
        Analytics.onEvent("permission_activity_resume_again");
    }

    public static void onResultBeforeStop(Context context) {
        Analytics.onEvent("permission_activity_result_before_stop");
    }

    public static void onStartFailed(Context context) {
        Analytics.onEvent("permission_activity_start_failed");
    }
}
