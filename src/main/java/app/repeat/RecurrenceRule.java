package app.repeat;

import java.util.Locale;

/**
 * The FREQ part of an iCalendar repeat rule ("FREQ=YEARLY;..."), as RecurrenceUtils reads it:
 * 4 daily, 5 weekly, 6 monthly, 7 yearly, 0 none.
 */
public class RecurrenceRule {
    public static final int DAILY = 4;
    public static final int WEEKLY = 5;
    public static final int MONTHLY = 6;
    public static final int YEARLY = 7;
    private static final String[] NAMES = {"DAILY", "WEEKLY", "MONTHLY", "YEARLY"};

    public int freq;

    /** Reads FREQ from the rule; an unknown or missing FREQ leaves 0. */
    public void parse(String rule) {
        freq = 0;
        if (rule == null) {
            return;
        }
        for (String part : rule.toUpperCase(Locale.US).split(";")) {
            if (part.startsWith("FREQ=")) {
                String name = part.substring(5).trim();
                for (int i = 0; i < NAMES.length; i++) {
                    if (NAMES[i].equals(name)) {
                        freq = DAILY + i;
                    }
                }
            }
        }
    }

    public void setYearly() {
        freq = YEARLY;
    }

    @Override
    public String toString() {
        return freq >= DAILY && freq <= YEARLY ? "FREQ=" + NAMES[freq - DAILY] : "";
    }
}
