/*
 * Defines the repeat options for an event, each pairing a display label with an integer code.
 * Label arrays list the options in code order up to a cut-off: yearly, monthly, weekly or all.
 * fromLabel maps a label back to its option by exact string match and defaults to no repeat, so
 * the labels must stay distinct.
 */
package app.repeat;

import android.text.TextUtils;

public class RepeatTypes {
    public enum RepeatType {
        REPEAT_TYPE_NO_REPEAT("不重复", 0),
        REPEAT_TYPE_EVERY_YEAR("每年", 1),
        REPEAT_TYPE_EVERY_MONTH("每月", 2),
        REPEAT_TYPE_EVERY_WEEK("每周", 3),
        REPEAT_TYPE_EVERY_DAY("每天", 4);

        /**
         * Codes run from 0 to 4 in declaration order and equal ordinal(); nothing here maps a code
         * back to a type.
         */
        public final int code;
        public final String label;

        private RepeatType(String label, int code) {
            // A null label becomes empty, so getLabel never returns null.
            this.label = label == null ? "" : label;
            this.code = code;
        }

        public String getLabel() {
            return this.label;
        }

        public static RepeatType[] allTypes() {
            // Builds a new array on each call, in the same order as values().
            return new RepeatType[]{REPEAT_TYPE_NO_REPEAT, REPEAT_TYPE_EVERY_YEAR, REPEAT_TYPE_EVERY_MONTH, REPEAT_TYPE_EVERY_WEEK, REPEAT_TYPE_EVERY_DAY};
        }
    }

    /**
     * Each array is a prefix of allRepeatLabels; for example, upToMonthLabels holds the labels for
     * codes 0 to 2.
     */
    public static final String[] yearRepeatLabels = new String[]{RepeatType.REPEAT_TYPE_NO_REPEAT.getLabel(), RepeatType.REPEAT_TYPE_EVERY_YEAR.getLabel()};
    public static final String[] allRepeatLabels = new String[]{RepeatType.REPEAT_TYPE_NO_REPEAT.getLabel(), RepeatType.REPEAT_TYPE_EVERY_YEAR.getLabel(), RepeatType.REPEAT_TYPE_EVERY_MONTH.getLabel(), RepeatType.REPEAT_TYPE_EVERY_WEEK.getLabel(), RepeatType.REPEAT_TYPE_EVERY_DAY.getLabel()};
    public static final String[] upToMonthLabels = new String[]{RepeatType.REPEAT_TYPE_NO_REPEAT.getLabel(), RepeatType.REPEAT_TYPE_EVERY_YEAR.getLabel(), RepeatType.REPEAT_TYPE_EVERY_MONTH.getLabel()};
    public static final String[] upToWeekLabels = new String[]{RepeatType.REPEAT_TYPE_NO_REPEAT.getLabel(), RepeatType.REPEAT_TYPE_EVERY_YEAR.getLabel(), RepeatType.REPEAT_TYPE_EVERY_MONTH.getLabel(), RepeatType.REPEAT_TYPE_EVERY_WEEK.getLabel()};

    public static String[] getAllRepeatLabels() {
        // These getters return the shared static array itself, so writing into it changes what
        // every caller sees.
        return allRepeatLabels;
    }

    public static String[] getYearRepeatLabels() {
        return yearRepeatLabels;
    }

    public static String[] getUpToMonthLabels() {
        return upToMonthLabels;
    }

    public static String[] getUpToWeekLabels() {
        return upToWeekLabels;
    }

    public static RepeatType fromLabel(String label) {
        // A null or empty label maps to no repeat, as does any label that is not found, so
        // fromLabel never returns null.
        if (TextUtils.isEmpty(label)) {
            return RepeatType.REPEAT_TYPE_NO_REPEAT;
        }
        // Linear scan over the five values: the label of REPEAT_TYPE_EVERY_WEEK returns that type,
        // whose code is 3.
        for (RepeatType type : RepeatType.values()) {
            if (type.getLabel().equals(label)) {
                return type;
            }
        }
        return RepeatType.REPEAT_TYPE_NO_REPEAT;
    }
}
