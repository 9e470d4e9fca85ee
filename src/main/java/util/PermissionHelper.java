/*
 * Maps each kind of failed permission check to a fixed analytics event name; only a strict-check
 * failure also sends its detail text.
 */
package util;

import android.content.Context;

import analytics.Analytics;

/**
 * Reports the permission checks that failed.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static void onAppOpsDenied(Context context) {
        Analytics.onEvent("permission_app_ops_denied");
    }

    public static void onStrictCheckFailed(Context context, String detail) {
        Analytics.onEvent("permission_strict_check_failed", detail);
    }

    public static void reportFailure(Context context) {
        Analytics.onEvent("permission_request_failed");
    }
}
