/*
 * Describes one home tab: a type that also serves as its indicator and must pass TabValidator for
 * the tab to be shown, a display position, a title, and the analytics event logged when the tab is
 * clicked. Instances sort by position.
 */
package com.evtelix.huangli.home.tab.entity;

import androidx.annotation.NonNull;

import com.evtelix.huangli.home.tabconfig.TabValidator;

import java.io.Serializable;

public class TabEntity implements Serializable, Comparable<TabEntity> {
	// tab type, also used as the tab indicator
	private int type;
	// position in display list
	private int pos;
	// statistic event for current tab
	private String statisticEvent;
	private String title;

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
		return TabValidator.isValidType(type);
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
    public int compareTo(@NonNull TabEntity other) {
        if (pos < other.pos)
            return -1;
        else if (pos > other.pos)
            return 1;
        else
            return 0;
    }
}
