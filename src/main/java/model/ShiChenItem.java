/*
 * Holds one two-hour period's texts and flags for a row of the period list. It is a plain bean:
 * fields start as null, 0 or false until the setters fill them, and nothing here validates or
 * derives a value.
 */
package model;

/**
 * One of the twelve two-hour periods of a day as the period list shows it.
 */
public class ShiChenItem {
    /**
     * Stored exactly as given; nothing in this class checks it against a range.
     */
    private int ganZhiIndex;
    private String name;
    private String timeRange;
    /**
     * Defaults to false, so a period whose setter is never called reads as not lucky.
     */
    private boolean lucky;
    private String chongSha;
    private String yi;
    private String ji;
    /**
     * Read back as one string; any joining of several names happens before setGods.
     */
    private String gods;

    public int getGanZhiIndex() {
        return ganZhiIndex;
    }

    public void setGanZhiIndex(int ganZhiIndex) {
        this.ganZhiIndex = ganZhiIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public boolean isLucky() {
        return lucky;
    }

    public void setLucky(boolean lucky) {
        this.lucky = lucky;
    }

    public String getChongSha() {
        return chongSha;
    }

    public void setChongSha(String chongSha) {
        this.chongSha = chongSha;
    }

    public String getYi() {
        return yi;
    }

    public void setYi(String yi) {
        this.yi = yi;
    }

    public String getJi() {
        return ji;
    }

    public void setJi(String ji) {
        this.ji = ji;
    }

    public String getGods() {
        return gods;
    }

    public void setGods(String gods) {
        this.gods = gods;
    }
}
