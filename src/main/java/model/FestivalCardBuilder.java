package model;

import android.text.TextUtils;

import app.navigation.CalendarUtils;
import lunar.LunarCalendar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * One festival of a day as the festival screens show it: the section header of the one-day list
 * (name, date description, type) and the text of the detail page's time card.
 */
public class FestivalCardBuilder {
    private int id = -1;
    private int type;
    private Calendar date;
    private String name;
    private String showDate;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The festival's own date text, e.g. "农历八月十五" or a solar term's "3月20日 11:06". */
    public void setShowDate(String showDate) {
        this.showDate = showDate;
    }

    public String getDescription() {
        return showDate;
    }

    /** The side bar's label of this section. */
    public String getSectionTitle() {
        return name == null ? "" : name;
    }

    /** The day as "2025年10月6日 星期一 农历八月十五"; "" without a day. */
    public String getDateText() {
        if (date == null) {
            return "";
        }
        int[] lunar = LunarCalendar.solarToLunar(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat("yyyy年M月d日", Locale.getDefault()).format(date.getTime()) + " "
                + CalendarUtils.getWeekName(date) + " 农历" + LunarCalendar.formatLunarDate(lunar);
    }

    /** The time card: the festival's date text and the day it falls on; "" without the date text. */
    public String buildDetail() {
        if (TextUtils.isEmpty(showDate)) {
            return "";
        }
        String day = getDateText();
        return TextUtils.isEmpty(day) ? showDate : showDate + "<br/>" + day;
    }

    /** The time card when the festival has no date text of its own. */
    public String defaultDetail() {
        return getDateText();
    }
}
