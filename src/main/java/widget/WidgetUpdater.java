package widget;

import app.notification.NotificationHelper;

/**
 * Keeps the resident notification, the app's widget in the notification shade, in step with the
 * permissions it needs: the weather line needs location, the almanac data storage and phone state.
 */
public final class WidgetUpdater {
    private static volatile boolean enabled;
    private static volatile boolean debugMode;
    private static volatile boolean phoneGranted;
    private static volatile boolean storageGranted;
    private static volatile boolean locationGranted;

    private WidgetUpdater() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setDebugMode(boolean on) {
        debugMode = on;
    }

    public static void setPhoneGranted(boolean granted) {
        phoneGranted = granted;
    }

    public static void setStorageGranted(boolean granted) {
        storageGranted = granted;
    }

    public static void setLocationGranted(boolean granted) {
        locationGranted = granted;
    }

    public static boolean isLocationGranted() {
        return locationGranted;
    }

    /** Shows the resident notification again: with its data once the basic permissions are granted, else empty. */
    public static void update(boolean basicPermissionsGranted) {
        if (!enabled) {
            return;
        }
        if (basicPermissionsGranted || (phoneGranted && storageGranted)) {
            NotificationHelper.loadAndShowResidentNotification();
        } else {
            NotificationHelper.showEmptyResidentNotification();
        }
    }
}
