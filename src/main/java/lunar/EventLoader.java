package lunar;

import java.util.HashMap;
import java.util.Map;

/**
 * The data tables that LunarCalendar reads: one entry a lunar year (1900..2100) with the month
 * lengths and the leap month, and the day of month of each of the 24 solar terms a year, keyed
 * "y" + year. The built-in tables were computed for China Standard Time; LunarCalendar2 replaces
 * them with newer versions sent by the server.
 * <p>
 * Lunar year entry: bit (0x8000 >> (m - 1)) set means month m has 30 days, else 29; the low four
 * bits give the leap month (0 or 0xf: none). A leap month has 30 days when the next year's low
 * four bits are 0xf.
 */
public class EventLoader {

    // Month lengths and leap months of lunar years 1900..2100, one entry a year.
    private static final int[] LUNAR_INFO_DEFAULT = {
        0x4bd8, 0x4ae0, 0xa570, 0x54d5, 0xd260, 0xd950, 0x6554, 0x56af, 0x9ad0, 0x55d2,
        0x4ae0, 0xa5b6, 0xa4d0, 0xd250, 0xd255, 0xb54f, 0xd6a0, 0xada2, 0x95b0, 0x4977,
        0x497f, 0xa4b0, 0xb4b5, 0x6a50, 0x6d40, 0xab54, 0x2b6f, 0x9570, 0x52f2, 0x4970,
        0x6566, 0xd4a0, 0xea50, 0x6a95, 0x5adf, 0x2b60, 0x86e3, 0x92ef, 0xc8d7, 0xc95f,
        0xd4a0, 0xd8a6, 0xb55f, 0x56a0, 0xa5b4, 0x25df, 0x92d0, 0xd2b2, 0xa950, 0xb557,
        0x6ca0, 0xb550, 0x5355, 0x4daf, 0xa5b0, 0x4573, 0x52bf, 0xa9a8, 0xe950, 0x6aa0,
        0xaea6, 0xab50, 0x4b60, 0xaae4, 0xa570, 0x5260, 0xf263, 0xd950, 0x5b57, 0x56a0,
        0x96d0, 0x4dd5, 0x4ad0, 0xa4d0, 0xd4d4, 0xd250, 0xd558, 0xb540, 0xb6a0, 0x95a6,
        0x95bf, 0x49b0, 0xa974, 0xa4b0, 0xb27a, 0x6a50, 0x6d40, 0xaf46, 0xab60, 0x9570,
        0x4af5, 0x4970, 0x64b0, 0x74a3, 0xea50, 0x6b58, 0x5ac0, 0xab60, 0x96d5, 0x92e0,
        0xc960, 0xd954, 0xd4a0, 0xda50, 0x7552, 0x56a0, 0xabb7, 0x25d0, 0x92d0, 0xcab5,
        0xa950, 0xb4a0, 0xbaa4, 0xad50, 0x55d9, 0x4ba0, 0xa5b0, 0x5176, 0x52bf, 0xa930,
        0x7954, 0x6aa0, 0xad50, 0x5b52, 0x4b60, 0xa6e6, 0xa4e0, 0xd260, 0xea65, 0xd530,
        0x5aa0, 0x76a3, 0x96d0, 0x4afb, 0x4ad0, 0xa4d0, 0xd0b6, 0xd25f, 0xd520, 0xdd45,
        0xb5a0, 0x56d0, 0x55b2, 0x49b0, 0xa577, 0xa4b0, 0xaa50, 0xb255, 0x6d2f, 0xada0,
        0x4b63, 0x937f, 0x49f8, 0x4970, 0x64b0, 0x68a6, 0xea5f, 0x6aa0, 0xa6c4, 0xaaef,
        0x92e0, 0xd2e3, 0xc960, 0xd557, 0xd4a0, 0xda50, 0x5d55, 0x56a0, 0xa6d0, 0x55d4,
        0x52d0, 0xa9b8, 0xa950, 0xb4a0, 0xb6a6, 0xad50, 0x55a0, 0xaba4, 0xa5b0, 0x52b0,
        0xb273, 0x6930, 0x7337, 0x6aa0, 0xad50, 0x4b55, 0x4b6f, 0xa570, 0x54e4, 0xd160,
        0xe968, 0xd520, 0xdaa0, 0x6aa6, 0x56df, 0x4ae0, 0xa9d4, 0xa2d0, 0xd150, 0xf252,
        0xd520,
    };

    // Solar term days: each year holds 12 hex digits, 2 bits a term (term 0 lowest), added to
    // TERM_BASE_DAYS.
    private static final String TERM_OFFSETS =
        "5aa665a65a566aaaa6aa9a5aaaaaaabaaa6aaaabbabbafaa5aa665a65aab6aaaa6aa9a5aaaaaaaaaaa6aaaabbabbafaa" +
        "5aa665a65aab6aaaa6aa9a5aaaaaaaaaaa6aaaabbabbafaa56a665a65aab6aa6a6aa9a56aaaaaaaa9a5aaaabaabaaeaa" +
        "569665a65aaa6aa6a6a69a566aaaaaaa9a5aaaabaabaaeaa569665a65aaa5aa6a6a65a566aaaaaaa9a5aaaabaabaaa6a" +
        "569665a65aaa5aa6a6a65a566aaaa6aa9a5aaaabaabaaa6a555665a65aaa5aa665a65a566aaaa6aa9a5aaaaaaabaaa6a" +
        "555665665aaa5aa665a65a566aaaa6aa9a5aaaaaaaaaaa6a555665665aaa5aa665a65a566aaaa6aa9a5aaaaaaaaaaa6a" +
        "555665665aaa5aa665a65a566aaaa6aa9a5aaaaaaaaaaa6a555665655aaa569665a65a566aa6a6aa9a56aaaaaaaa9a5a" +
        "5556556559aa569665a65a556aa6a6a65a56aaaaaaaa9a5a5556556559aa569665a65a555aa6a6a65a566aaaa6aa9a5a" +
        "5556556555aa569665a65a555aa665a65a566aaaa6aa9a5a55555565556a555665665a555aa665a65a566aaaa6aa9a5a" +
        "55555565556a555665665a555aa665a65a566aaaa6aa9a5a55555555556a555665665a555aa665a65a566aaaa6aa9a5a" +
        "55555555556a555665655a555aa665a65a566aa6a6aa9a5a55555555456a555655655a555a9665a65a566aa6a6a69a56" +
        "55555555456a555655655a55569665a65a566aa6a6a65a5655555155455a555655655955569665a65a555aa6a5a65a56" +
        "15555155455a555555655555569665665a555aa665a65a5615555155455a555555655515555665665a555aa665a65a56" +
        "15555155455a555555555515555665665a555aa665a65a5615555155455a555555555515555665665a555aa665a65a56" +
        "15555155455a555555555515555655655a555aa665a65a5615515155455a555555554515555655655a555a9665a65a56" +
        "15515151455a555551554515555655655a55569665a65a56155151510556555551554505555655655955569665665a55" +
        "155110510556155551554505555555655555569665665a55055110510556155551554505555555555515555665665a55" +
        "055110510556155551554505555555555515555665665a55055110510556155551554505555555555515555655655a55" +
        "055110510556155551554505555555555515555655655a55055110510556155151514505555555554515555655655a55" +
        "054110510556155151510505555551554515555655655a55014110110556155110510501555551554505555555655555" +
        "014110110555155110510501555551554505555555555555014110110555055110510501155551554505555555555555" +
        "000110110555055110510501155551554505555555555515000110110555055110510501155551554505555555555515" +
        "000100100555055110510501155151514505555555555515000100100555054110510501155151514505555551554515" +
        "000100100555054110510501155150510505555551554515000100100555014110110501155110510505555551554505" +
        "000000100055014110110500155110510501555551554505000000000055014110110500055110510501155551554505" +
        "000000000055000110110500055110510501155551554505000000000015000100110500055110510501155551554505" +
        "555555555515";
    private static final int[] TERM_BASE_DAYS = {4, 19, 3, 18, 4, 19, 4, 19, 4, 20, 4, 20, 6, 22, 6, 22, 6, 22, 7, 22, 6, 21, 6, 21};

    private static volatile int[] lunarInfo = LUNAR_INFO_DEFAULT;
    private static final Map<String, int[]> solarTermTable = new HashMap<>();

    static {
        resetSolarTerms();
    }

    public static int[] getLunarInfo() {
        return lunarInfo;
    }

    public static Map<String, int[]> getSolarTermTable() {
        return solarTermTable;
    }

    /**
     * Puts a table of lunar years from 1900 in place of the current one; a table that does not
     * reach 2100 is refused, and null brings back the built-in table.
     */
    public static boolean setLunarInfo(int[] info) {
        if (info == null) {
            lunarInfo = LUNAR_INFO_DEFAULT;
            return true;
        }
        if (info.length < LUNAR_INFO_DEFAULT.length) {
            return false;
        }
        lunarInfo = info;
        return true;
    }

    /**
     * Sets the 24 solar term days of one year; key is "y" + year.
     */
    public static void putSolarTerms(String key, int[] days) {
        if (key != null && days != null && days.length == 24) {
            synchronized (solarTermTable) {
                solarTermTable.put(key, days);
            }
        }
    }

    public static void resetSolarTerms() {
        synchronized (solarTermTable) {
            solarTermTable.clear();
            for (int y = 0; y * 12 < TERM_OFFSETS.length(); y++) {
                long bits = Long.parseLong(TERM_OFFSETS.substring(y * 12, y * 12 + 12), 16);
                int[] days = new int[24];
                for (int k = 0; k < 24; k++) {
                    days[k] = TERM_BASE_DAYS[k] + (int) ((bits >> (2 * k)) & 3);
                }
                solarTermTable.put("y" + (1900 + y), days);
            }
        }
    }
}
