/*
 * Holds one person's name, gender and birth date, plus a flag marking the date as lunar. It turns
 * these into JSON, a cache key, display text, epoch millis and a zodiac drawable. fromJson builds
 * an instance through the clamping setters, so loaded values pass the same range checks as direct
 * calls. toJson writes the same keys back, with the lunar flag under lunarType. Equality, hashing
 * and the cache key use name, gender and the three date fields but not the lunar flag.
 */
package app.fortune.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evtelix.calendar.R;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.navigation.JsonUtils;
import lunar.LunarCalendar;
import lunar.LunarConverter;
import app.util2.Md5Utils;

public class BirthInfo implements Serializable {
    public String name = "";
    public String gender = "male";
    public int bornYear;
    public int bornMonth;
    public int bornDay;
    public boolean lunar;

    /**
     * Defaults to 1 October 1980. Calendar months count from 0, so 9 reads back as MONTH 9 and is
     * stored as 10.
     */
    public BirthInfo() {
        final Calendar calendar = Calendar.getInstance();
        calendar.set(1980, 9, 1);
        bornYear = calendar.get(Calendar.YEAR);
        bornMonth = calendar.get(Calendar.MONTH) + 1;
        bornDay = calendar.get(Calendar.DATE);
    }

    public static int getZodiacHeaderRes(final int year) {
        // Years below 4 are treated as year 4, which maps to the mouse.
        final int zodiacYear = year >= 4 ? year : 4;
        // Example: 1980 gives (1980 - 4) % 12 = 8, the monkey; 1984 gives 0, the mouse.
        final int index = (zodiacYear - 4) % 12;
        switch (index) {
            case 0:
                return R.drawable.sx_header_mouse;
            case 1:
                return R.drawable.sx_header_ox;
            case 2:
                return R.drawable.sx_header_tiger;
            case 3:
                return R.drawable.sx_header_rabbit;
            case 4:
                return R.drawable.sx_header_dragon;
            case 5:
                return R.drawable.sx_header_snake;
            case 6:
                return R.drawable.sx_header_horse;
            case 7:
                return R.drawable.sx_header_sheep;
            case 8:
                return R.drawable.sx_header_monkey;
            case 9:
                return R.drawable.sx_header_rooster;
            case 10:
                return R.drawable.sx_header_dog;
            case 11:
                return R.drawable.sx_header_pig;
            default:
                return R.drawable.sx_header_dragon;
        }
    }

    /**
     * Returns null for empty input or when parsing throws. Every value read then passes through
     * its setter's clamp.
     */
    public static BirthInfo fromJson(final String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            final JSONObject object = new JSONObject(json);
            final BirthInfo info = new BirthInfo();
            info.setName(JsonUtils.optString(object, "name"));
            info.setGender(JsonUtils.optString(object, "gender"));
            info.setYear(JsonUtils.optInt(object, "bornYear"));
            info.setMonth(JsonUtils.optInt(object, "bornMonth"));
            info.setDay(JsonUtils.optInt(object, "bornDay"));
            info.setLunar(JsonUtils.optBoolean(object, "lunarType"));
            return info;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Compares name, gender, year, month and day, so two records that differ only in the lunar
     * flag are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BirthInfo)) {
            return false;
        }
        BirthInfo other = (BirthInfo) o;
        return TextUtils.equals(name, other.getName())
                && TextUtils.equals(gender, other.getGender())
                && bornYear == other.getYear()
                && bornMonth == other.getMonth()
                && bornDay == other.getDay();
    }

    /**
     * Uses the same five fields as equals, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (gender != null ? gender.hashCode() : 0);
        result = 31 * result + bornYear;
        result = 31 * result + bornMonth;
        result = 31 * result + bornDay;
        return result;
    }

    /**
     * Same comparison as equals.
     */
    public boolean matches(final Object object) {
        if (!(object instanceof BirthInfo)) {
            return false;
        }
        final BirthInfo info = (BirthInfo) object;
        return TextUtils.equals(this.name, info.getName())
                && TextUtils.equals(gender, info.getGender())
                && bornYear == info.getYear()
                && bornMonth == info.getMonth()
                && bornDay == info.getDay();
    }

    /**
     * Solar records compare only month and day, so the year is ignored. Lunar records convert both
     * the given day and the stored birth date and compare elements 1 to 3 of the two arrays.
     */
    public boolean matchesDate(@NonNull Calendar calendar) {
        if (lunar) {
            final int[] calendarLunar = LunarConverter.lunarFields(calendar);
            // bornMonth is 1-based, so it is shifted back to Calendar's 0-based month before
            // conversion.
            final int[] birthLunar = LunarConverter.lunarFields(bornYear, bornMonth - 1, bornDay);
            return calendarLunar[1] == birthLunar[1]
                    && calendarLunar[2] == birthLunar[2]
                    && calendarLunar[3] == birthLunar[3];
        }

        final int calendarMonth = calendar.get(Calendar.MONTH) + 1;
        return calendarMonth == bornMonth && calendar.get(Calendar.DATE) == bornDay;
    }

    public boolean hasName() {
        return !TextUtils.isEmpty(name);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getYear() {
        return bornYear;
    }

    public void setYear(int year) {
        // Years outside 1900 to 2099 become 1980; for example, 1850 and 2100 both store 1980.
        bornYear = year < 1900 ? 1980 : (year <= 2099 ? year : 1980);
    }

    public int getMonth() {
        return bornMonth;
    }

    public void setMonth(int month) {
        // Clamped to 1..12: 0 stores 1 and 13 stores 12.
        bornMonth = month < 1 ? 1 : (Math.min(month, 12));
    }

    public int getDay() {
        return bornDay;
    }

    public void setDay(int day) {
        // Only a lower bound applies: 0 or a negative value becomes 1, and a large day is kept as
        // given.
        bornDay = day < 1 ? 1 : (day);
    }

    public boolean isLunar() {
        return lunar;
    }

    public void setLunar(boolean lunar) {
        this.lunar = lunar;
    }

    public long toMillis() {
        final Calendar calendar = Calendar.getInstance();
        // Gives local midnight of the stored fields read as a solar date, without using the lunar
        // flag. The default Calendar is lenient, so month 2 with day 30 lands in March.
        calendar.set(bornYear, bornMonth - 1, bornDay, 0, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public String getDisplayDate() {
        // Solar records give month and day without the year, for example 10月1日.
        if (lunar) {
            return LunarCalendar.formatLunarDate(LunarConverter.lunarFields(bornYear, bornMonth - 1, bornDay));
        }
        return String.format(Locale.getDefault(), "%d月%d日", bornMonth, bornDay);
    }

    public String getFormattedDate() {
        // Both formatters render toMillis; for example, 1980年10月1日 here and 1980年 10月 1日 below.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault());
        return format.format(new Date(toMillis()));
    }

    public String getFullDateText() {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy年 M月 d日", Locale.getDefault());
        return format.format(new Date(toMillis()));
    }

    public String getCacheKey() {
        // Hashes the fields joined without separators and appends the gender. For example, an
        // empty name, male, 1980, 10, 1 hashes male1980101 and the key ends in _male. The lunar
        // flag is not part of the key.
        return "fortune_" + Md5Utils.md5(name + gender + bornYear + bornMonth + bornDay) + "_" + gender;
    }

    /**
     * Writes the keys fromJson reads, and returns null if building the object throws.
     */
    public String toJson() {
        try {
            final JSONObject object = new JSONObject();
            object.put("name", name);
            object.put("gender", gender);
            object.put("bornYear", bornYear);
            object.put("bornMonth", bornMonth);
            object.put("bornDay", bornDay);
            object.put("lunarType", lunar);
            return object.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }
}
