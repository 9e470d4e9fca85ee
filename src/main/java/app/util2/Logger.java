package app.util2;

import android.util.Log;

/**
 * Debug log lines under a tag, "Calendar" when the caller gives none.
 */
public final class Logger {
    private static final String TAG = "Calendar";

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag == null ? TAG : tag, String.valueOf(message));
    }

    public static void log(String message) {
        log(TAG, message);
    }

    public static void debug(String message) {
        log(TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag == null ? TAG : tag, String.valueOf(message));
    }
}
