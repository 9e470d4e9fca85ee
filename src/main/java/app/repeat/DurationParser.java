/*
 * Turns an RFC 5545 duration text into milliseconds kept on the instance. Call parse first;
 * getMillis then reads its result. The result is 0 before any parse, and a parse that throws
 * leaves the last good value in place.
 */
package app.repeat;

/**
 * Reads an RFC 5545 duration such as "P3600S", "PT1H30M" or "P1D" into milliseconds.
 */
public class DurationParser {
    private long millis;

    public void parse(String text) {
        if (text == null || text.length() < 2 || text.charAt(0) != 'P') {
            throw new IllegalArgumentException("bad duration: " + text);
        }
        long total = 0;
        long number = 0;
        boolean digits = false;
        for (int i = 1; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                number = number * 10 + (c - '0');
                digits = true;
                continue;
            }
            if (c == 'T') {
                continue;
            }
            // A letter with no digits before it, as in "PTH", is rejected.
            if (!digits) {
                throw new IllegalArgumentException("bad duration: " + text);
            }
            // Each letter turns the digits before it into seconds and adds them, and 'M' means
            // minutes on either side of 'T'; PT1H30M gives 3600 + 1800 = 5400 seconds, stored as
            // 5,400,000 ms.
            switch (c) {
                case 'W': total += number * 7 * 86400; break;
                case 'D': total += number * 86400; break;
                case 'H': total += number * 3600; break;
                case 'M': total += number * 60; break;
                case 'S': total += number; break;
                default: throw new IllegalArgumentException("bad duration: " + text);
            }
            number = 0;
            digits = false;
        }
        millis = total * 1000;
    }

    public long getMillis() {
        return millis;
    }
}
