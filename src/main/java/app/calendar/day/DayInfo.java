/*
 * Holds what a calendar cell shows for one day: a main label and an optional secondary label, each
 * with its own priority and id. It also carries a type, which sets the text color. DayInfoCache
 * fills it through applyLabel, which moves the main label into the sub fields when a
 * higher-priority label arrives.
 */
package app.calendar.day;

import android.graphics.Color;

public class DayInfo {
    public static final int DEFAULT_COLOR = Color.parseColor("#555555");
    public String mainText;
    public int mainLevel;
    public int type;
    public int mainPriority;
    public int subPriority;
    public int mainId;
    public int subId;
    public String subText;
    public int color = DEFAULT_COLOR;
    /**
     * Field initializers run in order, so this takes DEFAULT_COLOR and does not follow later
     * setColor or setType calls.
     */
    public int secondaryColor = this.color;
    public int backgroundColor = Color.parseColor("#fdf2c8");
    /**
     * -1 means no secondary label has been set; applyLabel stores the secondary label's type here.
     */
    public int sortOrder = -1;

    public int getMainLevel() {
        return this.mainLevel;
    }

    public int getBackgroundColor() {
        return this.backgroundColor;
    }

    public int getMainId() {
        return this.mainId;
    }

    public int getMainPriority() {
        return this.mainPriority;
    }

    public int getSubPriority() {
        return this.subPriority;
    }

    public int getColor() {
        return this.color;
    }

    public int getSecondaryColor() {
        return this.secondaryColor;
    }

    public String getMainText() {
        return this.mainText;
    }

    public String getSubText() {
        return this.subText;
    }

    public int getType() {
        return this.type;
    }

    public int getSortOrder() {
        return this.sortOrder;
    }

    public void setMainId(int mainId) {
        this.mainId = mainId;
    }

    public void setSubId(int subId) {
        this.subId = subId;
    }

    public void setMainPriority(int mainPriority) {
        this.mainPriority = mainPriority;
    }

    public void setSubPriority(int subPriority) {
        this.subPriority = subPriority;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setMainText(String mainText) {
        this.mainText = mainText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    /**
     * Setting the type also resets the color. Types 2 to 5 each get their own color, and every
     * other type, including 0, gets DEFAULT_COLOR. This overwrites any color set earlier with
     * setColor.
     */
    public void setType(int type) {
        this.type = type;
        switch (type) {
            case 2:
                setColor(Color.parseColor("#55af51"));
                return;
            case 3:
                setColor(Color.parseColor("#e04f4c"));
                return;
            case 4:
                setColor(Color.parseColor("#e67828"));
                return;
            case 5:
                setColor(Color.parseColor("#9b4f0e"));
                return;
            default:
                setColor(DEFAULT_COLOR);
                return;
        }
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
