package common;

import java.util.List;

/**
 * Checks on lists of strings.
 */
public final class StringListUtils {
    private StringListUtils() {
    }

    /** Whether the list holds the item, compared exactly or ignoring case. */
    public static boolean containsItem(List<String> list, String item, boolean ignoreCase) {
        if (list == null || item == null) return false;
        for (String s : list) {
            if (ignoreCase ? item.equalsIgnoreCase(s) : item.equals(s)) return true;
        }
        return false;
    }
}
