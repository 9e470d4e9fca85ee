/*
 * Holds one configured home tab: its title, integer type, position and analytics event name.
 * Validity is decided by TabTypeValidator on the type, and natural ordering is by position.
 */
package com.ralrazo.home.tab.entity;

import androidx.annotation.NonNull;

import java.io.Serializable;

import tabconfig.TabTypeValidator;

public class TabEntity implements Serializable, Comparable<TabEntity> {

    private String title;
    private int type;
    private int pos;
    private String statisticEvent;

    public int getPos() {
        return pos;
    }

    public String getStatisticEvent() {
        return statisticEvent;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isValid() {
        return TabTypeValidator.isValidType(type);
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setStatisticEvent(String statisticEvent) {
        this.statisticEvent = statisticEvent;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int compareTo(@NonNull TabEntity o) {
        // Orders ascending by pos, so pos 2 sorts before pos 5; Integer.compare avoids the
        // overflow a plain subtraction could hit with extreme values.
        return Integer.compare(this.pos, o.pos);
    }

}
