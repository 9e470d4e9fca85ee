package lunar;

import java.util.Calendar;

/**
 * Almanac facts that follow from a day's or an hour's stem-branch index (0 = 甲子 .. 59 = 癸亥):
 * the luck of the twelve two-hour periods, clash and evil direction, and the gods' directions.
 */
public class HuangLiDayUtils {

    public static final String[] SHI_CHEN_NAMES = {"子时", "丑时", "寅时", "卯时", "辰时", "巳时",
            "午时", "未时", "申时", "酉时", "戌时", "亥时"};

    public static final String[] SHI_CHEN_RANGES = {"23:00-00:59", "01:00-02:59", "03:00-04:59", "05:00-06:59",
            "07:00-08:59", "09:00-10:59", "11:00-12:59", "13:00-14:59", "15:00-16:59", "17:00-18:59",
            "19:00-20:59", "21:00-22:59"};

    // Branch of the 青龙 period for day branches 子午, 丑未, 寅申, 卯酉, 辰戌, 巳亥
    private static final int[] QING_LONG_START = {8, 10, 0, 2, 4, 6};
    // 青龙 明堂 天刑 朱雀 金匮 天德 白虎 玉堂 天牢 玄武 司命 勾陈: the yellow-road gods mark lucky periods
    private static final boolean[] YELLOW_ROAD = {true, true, false, false, true, true, false, true, false, false, true, false};

    // 财神 by stem pair (甲乙, 丙丁, ...), 喜神 by stem % 5, 福神 by stem, 生门 by stem-branch
    public static final String[] caiShenNames = {"东北", "西南", "正北", "正东", "正南"};
    public static final String[] xiShenNames = {"东北", "西北", "西南", "正南", "东南"};
    public static final String[] fuShenNames = {"东南", "东南", "正东", "正东", "正北", "正南", "西南", "西南", "西北", "西北"};
    public static final String[] shengMenNames = new String[60];

    static {
        String[] byStem = {"东北", "正东", "东南", "正南", "西南", "正西", "西北", "正北", "东北", "正东"};
        for (int i = 0; i < 60; i++) {
            shengMenNames[i] = byStem[i % 10];
        }
    }

    // 青龙 明堂 天刑 朱雀 金匮 天德 白虎 玉堂 天牢 玄武 司命 勾陈
    private static final String[] GODS = {"青龙", "明堂", "天刑", "朱雀", "金匮", "天德", "白虎", "玉堂", "天牢", "玄武", "司命", "勾陈"};

    // 纳音: one for each pair of stem-branches, 甲子乙丑 first
    private static final String[] NA_YIN = {"海中金", "炉中火", "大林木", "路旁土", "剑锋金", "山头火", "涧下水", "城头土",
            "白蜡金", "杨柳木", "泉中水", "屋上土", "霹雳火", "松柏木", "长流水", "沙中金", "山下火", "平地木", "壁上土", "金箔金",
            "覆灯火", "天河水", "大驿土", "钗钏金", "桑柘木", "大溪水", "沙中土", "天上火", "石榴木", "大海水"};

    // The 28 mansions in their daily order, each with its quarter and luck; 角 falls on Thursdays.
    private static final String[] XING_XIU = {"东方-角木蛟-吉", "东方-亢金龙-凶", "东方-氐土貉-凶", "东方-房日兔-吉", "东方-心月狐-凶",
            "东方-尾火虎-吉", "东方-箕水豹-吉", "北方-斗木獬-吉", "北方-牛金牛-凶", "北方-女土蝠-凶", "北方-虚日鼠-凶", "北方-危月燕-凶",
            "北方-室火猪-吉", "北方-壁水貐-吉", "西方-奎木狼-凶", "西方-娄金狗-吉", "西方-胃土雉-吉", "西方-昴日鸡-凶", "西方-毕月乌-吉",
            "西方-觜火猴-凶", "西方-参水猿-吉", "南方-井木犴-吉", "南方-鬼金羊-凶", "南方-柳土獐-凶", "南方-星日马-凶", "南方-张月鹿-吉",
            "南方-翼火蛇-凶", "南方-轸水蚓-凶"};

    // 胎神 of each day, 甲子 first
    private static final String[] TAI_SHEN = {"占门碓外东南", "碓磨厕外东南", "厨灶炉外正南", "仓库门外正南", "房床栖外正南",
            "占门床外正南", "占碓磨外正南", "厨灶厕外西南", "仓库炉外西南", "房床门外西南", "门鸡栖外西南", "碓磨床外西南",
            "厨灶碓外西南", "仓库厕外正西", "房床炉外正西", "占大门外正西", "碓磨栖外正西", "厨灶床外正西", "仓库碓外西北",
            "房床厕外西北", "占门炉外西北", "碓磨门外西北", "厨灶栖外西北", "仓库床外西北", "房床碓外正北", "占门厕外正北",
            "碓磨炉外正北", "厨灶门外正北", "仓库栖外正北", "占房床房内北", "占门碓房内北", "碓磨厕房内北", "厨灶炉房内北",
            "仓库门房内北", "房床栖房内中", "占门床房内中", "占碓磨房内南", "厨灶厕房内南", "仓库炉房内南", "房床门房内南",
            "门鸡栖房内东", "碓磨床房内东", "厨灶碓房内东", "仓库厕房内东", "房床炉房内东", "占大门外东北", "碓磨栖外东北",
            "厨灶床外东北", "仓库碓外东北", "房床厕外东北", "占门炉外东北", "碓磨门外正东", "厨灶栖外正东", "仓库床外正东",
            "房床碓外正东", "占门厕外正东", "碓磨炉外东南", "厨灶门外东南", "仓库栖外东南", "占房床外东南"};

    private static final String[] PENG_ZU_STEM = {"甲不开仓财物耗散", "乙不栽植千株不长", "丙不修灶必见灾殃", "丁不剃头头必生疮",
            "戊不受田田主不祥", "己不破券二比并亡", "庚不经络织机虚张", "辛不合酱主人不尝", "壬不泛水更难提防", "癸不词讼理弱敌强"};
    private static final String[] PENG_ZU_BRANCH = {"子不问卜自惹祸殃", "丑不冠带主不还乡", "寅不祭祀神鬼不尝", "卯不穿井水泉不香",
            "辰不哭泣必主重丧", "巳不远行财物伏藏", "午不苫盖屋主更张", "未不服药毒气入肠", "申不安床鬼祟入房", "酉不会客醉坐颠狂",
            "戌不吃犬作怪上床", "亥不嫁娶不利新郎"};

    /**
     * One character a period, 子 first: "吉" where a yellow-road god rules the period, else "凶".
     */
    public static String getShiChenJiXiong(int julianDay) {
        int start = QING_LONG_START[julianDay % 12 % 6];
        StringBuilder sb = new StringBuilder(12);
        for (int sc = 0; sc < 12; sc++) {
            sb.append(YELLOW_ROAD[(sc - start + 12) % 12] ? "吉" : "凶");
        }
        return sb.toString();
    }

    /** "冲马", or with the clashing stem-branch "冲马(戊午)" when full. */
    public static String getChong(int ganZhi, boolean full) {
        int stem = (ganZhi % 10 + 4) % 10;
        int branch = (ganZhi % 12 + 6) % 12;
        String text = "冲" + LunarCalendar.ZODIAC_ANIMALS[branch];
        return full ? text + "(" + LunarCalendar.STEMS[stem] + LunarCalendar.BRANCHES[branch] + ")" : text;
    }

    public static String getChong(int ganZhi) {
        return getChong(ganZhi, true);
    }

    /** Evil direction: 申子辰 south, 寅午戌 north, 亥卯未 west, 巳酉丑 east. */
    public static String getSha(int ganZhi) {
        switch (ganZhi % 12 % 4) {
            case 0: return "煞南";
            case 1: return "煞东";
            case 2: return "煞北";
            default: return "煞西";
        }
    }

    public static String getCaiShen(int ganZhi) {
        return caiShenNames[ganZhi % 10 / 2];
    }

    public static String getFuShen(int ganZhi) {
        return fuShenNames[ganZhi % 10];
    }

    public static String getXiShen(int ganZhi) {
        return xiShenNames[ganZhi % 5];
    }

    public static String getShengMen(int ganZhi) {
        return shengMenNames[ganZhi % 60];
    }

    /** The day's 纳音 five-element name, e.g. 海中金 for 甲子 and 乙丑. */
    public static String getWuXing(int lunarMonth, int ganZhi) {
        return NA_YIN[ganZhi % 60 / 2];
    }

    /** The day's mansion as quarter-name-luck, e.g. "东方-角木蛟-吉". */
    public static String getXingXiu(Calendar calendar) {
        int jd = LunarCalendar.julianDay(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // 1900-01-01 (jd 10) was a Monday under 心月狐
        return XING_XIU[(jd - 10 + 4) % 28];
    }

    /** The god ruling the day: 青龙 stands on 子 in 寅 and 申 months, two branches on each month after. */
    public static String getDayGod(int monthGanZhi, int dayGanZhi) {
        return GODS[dayGodIndex(monthGanZhi, dayGanZhi)];
    }

    /** "黄道" where a yellow-road god rules the day, else "黑道". */
    public static String getHuangDao(int monthGanZhi, int dayGanZhi) {
        return YELLOW_ROAD[dayGodIndex(monthGanZhi, dayGanZhi)] ? "黄道" : "黑道";
    }

    public static String getJiXiong(int monthGanZhi, int dayGanZhi) {
        return YELLOW_ROAD[dayGodIndex(monthGanZhi, dayGanZhi)] ? "吉" : "凶";
    }

    private static int dayGodIndex(int monthGanZhi, int dayGanZhi) {
        int start = (monthGanZhi % 12 % 6 + 4) % 6 * 2;
        return (dayGanZhi % 12 - start + 12) % 12;
    }

    public static String getTaiShen(int ganZhi) {
        return TAI_SHEN[ganZhi % 60];
    }

    /** The stem's and the branch's taboo, joined by two spaces (the screens split on them). */
    public static String getPengZu(int ganZhi) {
        return PENG_ZU_STEM[ganZhi % 10] + "  " + PENG_ZU_BRANCH[ganZhi % 12];
    }
}
