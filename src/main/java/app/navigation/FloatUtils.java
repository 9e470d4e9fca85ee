package app.navigation;

/**
 * Reads numbers that the server sends as text, such as an AQI of "45" or "45.0".
 */
public final class FloatUtils {
    private FloatUtils() {
    }

    /** The text as a whole number (decimals cut off), or the default when it is empty or no number. */
    public static int parseInt(String text, int defaultValue) {
        if (text == null) return defaultValue;
        try {
            return (int) Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** The same as parseInt. */
    public static int parseIntOrDefault(String text, int defaultValue) {
        return parseInt(text, defaultValue);
    }
}
