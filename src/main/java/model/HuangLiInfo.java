package model;

/**
 * The almanac of one day as the almanac tab shows it: yi/ji, the gods' directions, clash, 纳音,
 * mansion, 黄道 god, 胎神, 彭祖, and the day's two-hour periods for the period card.
 */
public class HuangLiInfo {
    public String yi;
    public String ji;
    public String caiShen;
    public String xiShen;
    public String fuShen;
    public String shengMen;
    public String chongSha;
    public String wuXing;
    public String xingXiu;
    public String huangDao;
    public String taiShen;
    public String pengZu;
    public String summary;

    private String dayGanZhi;
    private int currentShiChenIndex = -1;
    private String[] shiChenTexts;
    private String currentShiChenGanZhi;

    public String getYi() {
        return yi;
    }

    public String getDayGanZhi() {
        return dayGanZhi;
    }

    public void setDayGanZhi(String dayGanZhi) {
        this.dayGanZhi = dayGanZhi;
    }

    public int getCurrentShiChenIndex() {
        return currentShiChenIndex;
    }

    public void setCurrentShiChenIndex(int currentShiChenIndex) {
        this.currentShiChenIndex = currentShiChenIndex;
    }

    public String[] getShiChenTexts() {
        return shiChenTexts;
    }

    public void setShiChenTexts(String[] shiChenTexts) {
        this.shiChenTexts = shiChenTexts;
    }

    public String getCurrentShiChenGanZhi() {
        return currentShiChenGanZhi;
    }

    public void setCurrentShiChenGanZhi(String currentShiChenGanZhi) {
        this.currentShiChenGanZhi = currentShiChenGanZhi;
    }
}
