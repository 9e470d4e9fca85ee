package lunar;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import org.junit.Test;

public class HuangLiDayUtilsTest {

    @Test
    public void theTwelvePeriodsOfADayHaveTheirStemBranchesAndLuck() {
        // 2024-02-10 is a 甲辰 day: a 甲 day's periods run 甲子 .. 乙亥, and on 辰 days the
        // yellow-road periods are 寅 辰 巳 申 酉 亥.
        int jd = LunarCalendar.julianDay(2024, Calendar.FEBRUARY, 10);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            names.append(LunarCalendar.yearGanzhi(LunarCalendar.monthGanzhiIndex(jd, i * 2)));
        }
        assertEquals("甲辰", LunarCalendar.yearGanzhi(jd % 60));
        assertEquals("甲子乙丑丙寅丁卯戊辰己巳庚午辛未壬申癸酉甲戌乙亥", names.toString());
        assertEquals("凶凶吉凶吉吉凶凶吉吉凶吉", HuangLiDayUtils.getShiChenJiXiong(jd));
        assertEquals("冲狗(戊戌)煞南", HuangLiDayUtils.getChong(jd % 60, true) + HuangLiDayUtils.getSha(jd % 60));
    }
}
