package lunar;

import app.cache.VersionedJsonCache;
import com.evtelix.http.bean.VerData;
import com.ralrazo.http.entity.CommonConfig;

import java.util.Calendar;
import java.util.List;

/**
 * The lunar calendar of a Gregorian day, and the data behind it: EventLoader's tables, replaced
 * by the newer lunar and solar term tables of the server's common config, which are kept in
 * VersionedJsonCache by version.
 */
public class LunarCalendar2 {
    public static final String KEY_LUNAR = "cache_key_lunar_data";
    public static final String KEY_SOLAR_TERMS = "cache_key_solar_terms";

    /** Loads the tables that an earlier config stored. */
    public static void init() {
        refreshLunarData();
    }

    public static void refreshLunarData() {
        VerData<List<Integer>> lunar = VersionedJsonCache.INSTANCE.getVerDataList(KEY_LUNAR, Integer.class);
        int[] info = null;
        if (lunar != null && lunar.getData() != null) {
            List<Integer> list = lunar.getData();
            info = new int[list.size()];
            for (int i = 0; i < info.length; i++) {
                info[i] = list.get(i) == null ? 0 : list.get(i);
            }
        }
        EventLoader.setLunarInfo(info);

        EventLoader.resetSolarTerms();
        VerData<List<CommonConfig.SolarTerm>> terms =
                VersionedJsonCache.INSTANCE.getVerDataList(KEY_SOLAR_TERMS, CommonConfig.SolarTerm.class);
        if (terms != null && terms.getData() != null) {
            for (CommonConfig.SolarTerm term : terms.getData()) {
                if (term == null || term.getValue() == null || term.getValue().size() != 24) {
                    continue;
                }
                int[] days = new int[24];
                for (int i = 0; i < 24; i++) {
                    days[i] = term.getValue().get(i);
                }
                EventLoader.putSolarTerms(term.getKey(), days);
            }
        }
    }

    /** Stores a newer lunar table; true when it was newer than the stored one. */
    public static boolean refreshLunarDataIfNeeded(VerData<List<Integer>> data) {
        return storeIfNewer(KEY_LUNAR, data);
    }

    /** Stores newer solar term days; true when they were newer than the stored ones. */
    public static boolean refreshSolarTermsIfNeeded(VerData<List<CommonConfig.SolarTerm>> data) {
        return storeIfNewer(KEY_SOLAR_TERMS, data);
    }

    private static boolean storeIfNewer(String key, VerData<? extends List<?>> data) {
        if (data == null || data.getData() == null || data.getData().isEmpty()
                || data.getVer() <= VersionedJsonCache.INSTANCE.getVer(key)) {
            return false;
        }
        VersionedJsonCache.INSTANCE.putJson(key, data);
        return true;
    }

    /** {lunar year, lunar month 1..12, lunar day, 1 if leap month} of the calendar's day. */
    public static int[] solarToLunar(Calendar calendar) {
        return getLunarPartsOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public static int[] getLunarPartsOf(int year, int month, int day) {
        return LunarCalendar.solarToLunar(year, month, day);
    }

    public static int[] getLunarParts(Calendar calendar) {
        return solarToLunar(calendar);
    }

    public static int[] toLunar(Calendar calendar) {
        return solarToLunar(calendar);
    }

    public static int[] toLunarDate(Calendar calendar) {
        return solarToLunar(calendar);
    }

    public static int[] toLunarArray(Calendar calendar) {
        return solarToLunar(calendar);
    }

    public static int[] fromSolar(Calendar calendar) {
        return solarToLunar(calendar);
    }

    public static int[] fromCalendar(Calendar calendar) {
        return solarToLunar(calendar);
    }

    /** The day as yyyymmdd, month from 1. */
    public static int dayCode(Calendar calendar) {
        return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
                + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /** The code (1001..1024) of the solar term on a yyyymmdd day, or -1 on other days. */
    public static int decodeDayCode(int dayCode) {
        String name = LunarCalendar.solarTermNameOn(dayCode / 10000, dayCode / 100 % 100 - 1, dayCode % 100);
        return name.isEmpty() ? -1 : LunarCalendar.solarTermCodeOf(name);
    }

    /** The name of the solar term on the calendar's day, or "" on other days. */
    public static String getSolarTermName(Calendar calendar) {
        return LunarCalendar.solarTermNameOn(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** The festival id of a solar term, its code; -1 for other names. */
    public static int getFestivalId(String solarTermName) {
        return LunarCalendar.solarTermCodeOf(solarTermName);
    }
}
