/*
 * Converts between Gregorian dates and Chinese lunar dates, finds the day of each of the 24 solar
 * terms, and builds stem, branch, zodiac and lunar-date text. Lunar year, month and leap-month
 * lengths all come from the per-year bit masks returned by EventLoader.getLunarInfo(), with years
 * clamped to 1900–2099. solarToLunar and lunarToCalendar both count days from 1900-01-31 through
 * those lengths. Solar-term days come from EventLoader's per-year table when it has a row, and
 * otherwise from a base instant plus year length plus SOLAR_TERM_MINUTES. Every member is static
 * and the class keeps no mutable state of its own.
 */
package lunar;

import calendar.CalendarDay;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * 農民曆核心演算法。<br>
 * <br>
 * 將公曆轉換為農民曆、以及取得節氣、干支……等資料都是透過本類別提供的各項介面實作。
 */
public class LunarCalendar {

	// 公曆每月天數，二月另計
	public static final int[] MONTH_DAYS = {
		31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
	};

	// 天干
	public static final String[] STEMS = {
			"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"
	};

	// 地支
	public static final String[] BRANCHES = {
		"子",  "丑", "寅", "卯", "辰",  "巳",
		"午", "未", "申", "酉", "戌", "亥"
	};

	// 生肖
	public static final String[] ZODIAC_ANIMALS = {
		"鼠", "牛", "虎", "兔", "龙", "蛇",
		"马", "羊", "猴", "鸡", "狗", "猪"
	};

	// 二十四節氣名字
	public static final String[] SOLAR_TERM_NAMES = {
		"小寒",
		"大寒",
		"立春",
		"雨水",
		"惊蛰",
		"春分",
		"清明",
		"谷雨",
		"立夏",
		"小满",
		"芒种",
		"夏至",
		"小暑",
		"大暑",
		"立秋",
		"处暑",
		"白露",
		"秋分",
		"寒露",
		"霜降",
		"立冬",
		"小雪",
		"大雪",
		"冬至"
	};

	// 二十四節氣代碼，與SOLAR_TERM_NAMES一一對應。
	public static final int[] SOLAR_TERM_CODES = {
		1023, 1024,
		1001, 1002,
		1003, 1004,
		1005, 1006,
		1007, 1008,
		1009, 1010,
		1011, 1012,
		1013, 1014,
		1015, 1016,
		1017, 1018,
		1019, 1020,
		1021, 1022
	};

	// 每年的各個節氣比該年的基點時刻要晚多少分鐘
	public static final int[] SOLAR_TERM_MINUTES = {
		     0, 21208, 42467, 63836, 85337, 107014,
		128867, 150921, 173149, 195551, 218072, 240693,
		263343, 285989, 308563, 331033, 353350, 375494,
		397447, 419210, 440795, 462224, 483532, 504758
	};

	// 以中文數字標識農民曆的天。{"日", "一", "二", ..., "十"}
	public static final String[] DAY_NUMERALS = {
		"日", "一", "二", "三", "四", "五",
		"六", "七", "八", "九", "十"
	};

	// 以中文數字標識農民曆每個月天數的前綴。
	public static final String[] DAY_PREFIXES = {
		"初", "十", "廿", "卅", "□"
	};

	// 農民曆月份的十二個月名字。從0開始讀取，例如MONTH_NAMES[0]的值為"正"。
	public static final String[] MONTH_NAMES = {
		"正", "二", "三", "四", "五", "六",
		"七", "八", "九", "十", "冬", "腊"
	};

	/**
	 * 判斷參數code是否為二十四節氣代碼之一。
	 *
	 * @param code 欲判斷的節氣代碼
	 * @return 如果是節氣代碼之一，則傳回true；否則傳回false。
	 */
	public static boolean isSolarTermCode(int code) {
		// Linear scan of the 24 codes; the codes run 1001–1024 but are ordered so that index 0
		// (小寒) holds 1023.
		for (int c : SOLAR_TERM_CODES) {
			if (c == code) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * 計算某月中的哪天才有某個節氣。<br>
	 * <br>
	 * 將計算{@code year}這年，{@code term}號節氣出現在該月的哪天。優先查表，查不到時再以
	 * 近似公式推算。
	 *
	 * @param year 年
	 * @param term 節氣號，即SOLAR_TERM_NAMES的索引（0:小寒 ... 23:冬至）
	 * @return 某月中的哪天才有這個節氣。
	 */
	public static int getSolarTermDay(int year, int term) {
		// Table rows are keyed by "y" plus the year, for example "y2024".
		String key = "y" + year;

		// 優先嚐試直接查表
		int[] t = (int[])(EventLoader.getSolarTermTable().get(key));
		
		// A row is used only when it has all 24 entries; a term outside 0–23 then yields day 1.
		if (t != null && t.length == 24) {
			if (term >= 0 && term < t.length) {
				return t[term]; // 這是1~31的值。
			} else {
				return 1;
			}
		}

		/*
		 * 以1900.1.6 2點5分（UTC）為基點，加上年數乘以回歸年長度（毫秒），
		 * 再加上該節氣的分鐘差，推算出節氣的大致時刻。
		 */
		if (term >= 0 && term < SOLAR_TERM_MINUTES.length) {
			
			final long BASE_TIME = toMillisWithTime(1900, 0, 6, 2, 5, 0);
		
			// Worked example for term 2 in 1900: the year part is 0, and 42467 minutes is about
			// 29.49 days after 1900-01-06 02:05 UTC, so the result lands on Feb 4 and 4 is
			// returned.
			long termMillis = (long) ((year - 1900) * 3.15569259747E10 + SOLAR_TERM_MINUTES[term] * 60000L) + BASE_TIME;
	
			Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
			c.setTimeInMillis(termMillis);
			// Only the day of month is returned, so the caller must know the month; terms 2k and
			// 2k+1 are looked up in Gregorian month k (0-based).
			return c.get(Calendar.DAY_OF_MONTH);
		}

		return 1;
	}
	
	/**
	 * 將年份限制在1900~2099之間。
	 */
	public static int clampLunarYear(int y){
		// Keeps year - 1900 in 0–199 for indexing the lunar info; for example 1899 gives 1900 and
		// 2100 gives 2099.
		if (y < 1900) return 1900;
		return (y < 2100)?(y):(2099);
	}
	
	/**
	 * 一般日期值。
	 * 
	 * @param y
	 * @param m zero-based month
	 * @param d
	 * @return 一般的epoch時間
	 */
	public static long toMillis(int y, int m, int d) {
		return toMillisWithTime(y, m, d, 0, 0, 0);
	}
	
	/**
	 * 計算epoch毫秒值。參數的月份是0-based。
	 * 
	 * @param y 年
	 * @param m 月（0-based）
	 * @param d 日
	 * @param h 時
	 * @param M 分
	 * @param s 秒
	 * @return 以UTC計算的epoch毫秒值
	 */
	public static long toMillisWithTime(int y, int m, int d, int h, int M, int s) {
		GregorianCalendar c = new GregorianCalendar();
		c.setTimeZone(TimeZone.getTimeZone("UTC")); // 使得這農民曆核心的計算不受時區影響
		c.set(y, m, d, h, M, s);
		// The new calendar starts at the current instant, so without this line the current clock's
		// milliseconds would leak into the result.
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/**
	 * 公曆轉農曆
	 *
	 * @param y 年
	 * @param m 月（0-based）
	 * @param d 日
	 * @return {農曆年, 農曆月, 農曆日, 是否閏月}
	 */
	public static int[] solarToLunar(int y, int m, int d) {
		int[] r = { 0, 0, 0, 0 };
		int i;

		final long BASE_TIME = toMillis(1900, 0, 31); // 以1900.1.31為基準日

		// ---------------------------------------------- 計算該日距1900年1月31日相差天數
		int offset = 0;
		long dateMillis = toMillis(y, m, d);

		// Both instants are UTC midnights, so the rounded quotient is a whole day count; for
		// example 1900-01-31 gives 0 and 1900-02-01 gives 1.
		offset = (int)Math.round((dateMillis - BASE_TIME) / 8.64E07);

		int days = 0; // 最近一次扣除的年或月天數

		// ---------------------------------------------- 計算農曆年
		for (i = 1900; i < 2100 && offset > 0; i++) {
			days = lunarYearDays(i);
			offset -= days;
		}

		// An overshoot adds that last year back and steps back one year. If offset is exactly 0, i
		// already names the next year and the date is its first day.
		if (offset < 0) {
			offset += days;
			i--;
		}

		r[0] = i; // yea i lunar

		// ---------------------------------------------- 計算農曆月
		int leap = leapMonth(i); // 閏哪個月,1-12
		int isLeap = 0;

		// When i first reaches leap+1, it is pulled back to leap and the leap month's length is
		// used, so the leap month is counted between month leap and leap+1.
		for (i = 1; i < 13 && offset > 0; i++) {
			// ------------------------------- 閏月
			if (leap > 0 && i == leap + 1 && isLeap == 0) {
				--i;
				isLeap = 1;
				days = leapMonthDays(r[0]); // calc leap month days
			} else {
				days = lunarMonthDays(r[0], i); // calc normal month days
			}

			// ------------------------------- 解除閏月
			if (isLeap == 1 && i == leap + 1) {
				isLeap = 0;
			}

			offset -= days;
		}

		// ------------------------------- 解除閏月
		if (offset == 0 && leap > 0 && i == leap + 1) {
			if (isLeap == 1) {
				isLeap = 0;
			} else {
				isLeap = 1;
				--i;
			}
		}

		// An overshoot adds back the last month's days and steps back a month. offset counts from
		// 0, so the day is offset + 1; 1900-01-31 yields {1900, 1, 1, 0}.
		if (offset < 0) {
			offset += days;
			--i;
		}

		r[1] = i; // mon i lunar
		r[2] = offset + 1; // day offset lunar
		r[3] = isLeap;

		return r;
	}
	
	/**
	 * 農曆轉一般的Calendar值。
	 * 
	 * @param y 年（農曆）
	 * @param m 月（農曆）
	 * @param d 日（農曆）
	 * @param isLeap 是否閏月
	 * @return Calendar object
	 */
	public static Calendar lunarToCalendar(int y, int m, int d, boolean isLeap) {
		int offsetDays = 0;
	
		for (int i = 1900; i < y; i++) {
			offsetDays += lunarYearDays(i); // calc days of i year
		}
	
		int leap = 0;
		int i;
	
		// Sums the months before m. The leap month follows month leap, so it is added when i ==
		// leap.
		for (i = 1; i < m; i++) {
			leap = leapMonth(y); // calc leap month
	
			if (leap > 0 && i == leap) {
				offsetDays += leapMonthDays(y); // cal leap month days
			}
	
			offsetDays += lunarMonthDays(y, i); // calc normal month days
		}
	
		// ---------------------------------------------- 檢查閏月
		if (isLeap) {
			// After the loop i equals m; a leap month follows normal month m, so that month's full
			// length is skipped first.
			offsetDays += lunarMonthDays(y, i); // offset add month days
		}
	
		// ---------------------------------------------- 計算日
		offsetDays += d - 1; // offset add days
	
		// This result uses the JVM default time zone at midnight, unlike the UTC helpers above.
		Calendar cal = Calendar.getInstance();
		cal.set(1900, 0, 31, 0, 0, 0); // 從1900.1.31算起
		cal.set(Calendar.MILLISECOND, 0);
		// add() carries into the month and year fields, so offsets past one year roll forward
		// correctly.
		cal.add(Calendar.DAY_OF_YEAR, offsetDays);
	
		return cal;
	}

	// ------------------------------------------- 取得農曆日描述
	public static String formatDayNumber(int day) {
		if (day < 0) {
			return "";
		}

		// Examples: 1 gives "初一", 10 gives "初十", 15 gives "十五", 21 gives "廿一" and 30 gives "三十";
		// day / 10 is already integer division.
		return //
			((day == 10) ? (DAY_PREFIXES[0] + DAY_NUMERALS[10]) : //
			((day == 20) ? ("二十") : //
			((day == 30) ? ("三十") : //
			(DAY_PREFIXES[(int)(Math.floor(day / 10)) % DAY_PREFIXES.length] + //
			DAY_NUMERALS[day % 10]))));
	}

	// ----------------------------------------- 取得農曆月描述
	public static String formatMonthName(int mm, boolean isLeap) {
		// For example, 11 gives "冬月", and the modulo wraps 13 to "正月".
		return //
			(mm < 1) ? "" : //
			((isLeap ? "闰" : "")+ MONTH_NAMES[((mm - 1) % 12)] + "月");
	}

	/**
	 * 列出某年的節氣。
	 * 
	 * @param y 年
	 * @param quantity 節氣數量；如需單一節氣請填寫1。
	 */
	public static List<CalendarDay> listSolarTerms(int y, int quantity) {
		List<CalendarDay> l = new ArrayList<CalendarDay>();
		int temp = 0, extra = 0;
		Calendar cal = null;
		CalendarDay calDay = null;

		// Gregorian month i holds terms 2i (节) and 2i+1 (气). The quantity check runs after each
		// add, so a quantity of 1 or less still returns 小寒.
		for (int i = 0; i < 12; ++i) { // 每個月各有一節一氣
			// --------------------------------------------- 先添加節
			cal = Calendar.getInstance();
			temp = 2 * i;
			// Only the date is set; the time of day stays that of getInstance().
			cal.set(y, i, getSolarTermDay(y, temp));

			calDay = new CalendarDay();
			calDay.setCalendar(cal);
			calDay.setName(SOLAR_TERM_NAMES[temp]);
			calDay.setCode(SOLAR_TERM_CODES[temp]);

			l.add(calDay);

			if (++extra >= quantity) {
				break;
			}

			// --------------------------------------------- 再添加氣
			cal = Calendar.getInstance();
			++temp;
			cal.set(y, i, getSolarTermDay(y, temp));

			calDay = new CalendarDay();
			calDay.setCalendar(cal);
			calDay.setName(SOLAR_TERM_NAMES[temp]);
			calDay.setCode(SOLAR_TERM_CODES[temp]);

			l.add(calDay);

			if (++extra >= quantity) {
				break;
			}
		}

		return l;
	}

	// ----------------------------------------- 取得天干描述(0~9对应甲乙丙丁戊己庚辛壬癸)
	public static String yearStem(int y) {
		return STEMS[(y < 0 ? 0 : y) % 10];
	}

	// ----------------------------------------- 取得地支描述(0~11对应子丑寅卯辰巳午未申酉戌亥)
	public static String yearBranch(int y) {
		return BRANCHES[(y < 0 ? 0 : y) % 12];
	}

	// ----------------------------------------- 取得生肖描述
	public static String yearZodiac(int y) {
		// For example 2024 gives (2020 % 12) = 4, which is "龙"; years below 4 are treated as 4.
		return ZODIAC_ANIMALS[((y < 4 ? 4 : y) - 4) % 12];
	}

	// ----------------------------------------- 计算公历日期对应的日序数
	public static int julianDay(int y, int m, int d) {
		// Whole UTC days since the epoch, shifted by a fixed constant; a negative month and a day
		// below 1 are clamped first.
		return //
		(int)(toMillisWithTime(y, (m < 0) ? 0 : m, (d < 1) ? 1 : d, 0, 0, 0)
				/ 86400000L + 25567L + 10L);
	}

	// -------------------------------------- 计算月干支的索引
	public static int monthGanzhiIndex(int y, int m) {
		// Example y = 2024, m = 3: 2025 % 5 = 0 becomes 5, then n = 4, giving 48 + 2 = 50.
		int n = ((y + 1) % 5);
		n = ((n > 0) ? n : 5) - 1;

		return (n * 12) + (m + 1) / 2;
	}

	// -------------------------------------- 求某日的月次（以该月的节为界）
	public static int monthOrdinal(int y, int m, int d) {
		m = (m < 0) ? 0 : m;
		int day = (d < 1) ? 1 : d;

		// Days before the month's first term (节) belong to the previous month ordinal; for 1900
		// January that gives 12 before 小寒 and 13 from it on.
		int cw = getSolarTermDay(y, m * 2); // 该月的节
		int cf = (y - 1900) * 12 + m; // 这年m月次

		return ((day < cw) ? (12 + cf) : (13 + cf));
	}

	// ------------------------------------------- 取得年干支描述
	public static String yearGanzhi(int y) {
		return //
			STEMS[((y < 0) ? 0 : y) % 10] + BRANCHES[((y < 0) ? 0 : y) % 12];
	}

	// ----------------------------------------- 以农历年计算的序数（农历年 - 1900 + 36）
	public static int nominalAge(int y, int m, int d) {
		int[] r = solarToLunar(y, (m < 0) ? 0 : m, (d < 1) ? 1 : d);
		// The lunar year minus 1900 plus 36; for example any date in lunar year 1900 gives 36.
		return ((r != null) ? (r[0]) : y) - 1900 + 36;
	}

	// ---------------------------------------- 取得某个农历月的天数
	public static int lunarMonthDays(int y, int m) {
		// Month m is tested against bit 0x10000 >> m, so month 1 uses 0x8000 and month 12 uses
		// 0x10; a set bit means 30 days, otherwise 29.
		return ((((EventLoader.getLunarInfo())[clampLunarYear(y) - 1900]
			& (0x10000 >> m)) > 0) ? 30 : 29);
	}

	// 取得公历某月的天数（月份0-based）
	public static int solarMonthDays(int y, int m) {
		return ((m == 1) ? // Feb.
			(((y % 4 == 0 && y % 100 != 0) || y % 400 == 0) ? 29 : 28)
				: //
				(MONTH_DAYS[((m < 0) ? 0 : m) % MONTH_DAYS.length]));
	}

	// 取得农历某年的天数
	public static int lunarYearDays(int y) {
		int sum = 12 * 29;

		// i walks 0x8000 down to 0x10, the twelve month bits, so the result is 348 plus one per
		// 30-day month plus any leap month.
		for (int i = 0x8000; i > 0x8; i >>= 1) {
			// 每个大月多一天
			sum += (((EventLoader.getLunarInfo())[clampLunarYear(y) - 1900] & i) > 0) ? 1 : 0;
		}

		return sum + leapMonthDays(y);
	}

	// 取得农历闰月天数（没有闰月就取0）
	public static int leapMonthDays(int year) {
		year = clampLunarYear(year);
		if (leapMonth(year) > 0) {
			// Reads the low four bits of the entry at index year - 1899; 0xf there means 30 days,
			// otherwise 29.
			return (((EventLoader.getLunarInfo())[year - 1899] & 0xf) == 0xf) ? 30 : 29;
		}
		return 0;
	}

	// 取得农历闰月月次（找不到就取0）
	public static int leapMonth(int y) {
		// The low four bits give the leap month 1–12, and 0 means none; the value 0xf is also
		// reported as 0.
		return (((((EventLoader.getLunarInfo())[clampLunarYear(y) - 1900]) & 0xf) == 0xf)) ? 0
			: (((EventLoader.getLunarInfo())[clampLunarYear(y) - 1900]) & 0xf);
	}

	// 列出某年从指定日期起（含当天）的节气
	public static List<CalendarDay> listSolarTermsFrom(int y, Calendar beginCal) {
		// A null begin date falls back to now. Months start at the begin month, and terms earlier
		// than beginCal, time of day included, are skipped.
		beginCal = //
			(beginCal == null) ? Calendar.getInstance() : beginCal;
		
		List<CalendarDay> l = new ArrayList<CalendarDay>();

		int temp = 0;

		for (int i = beginCal.get(Calendar.MONTH); i < 12; ++i) {
			// --------------------------------------------- 先添加节
			Calendar cal = Calendar.getInstance();
			CalendarDay calDay = null;
			temp = 2 * i;

			cal.set(y, i, getSolarTermDay(y, temp));

			if (!cal.before(beginCal)) {
				calDay = new CalendarDay();
				calDay.setCalendar(cal);
				calDay.setName(SOLAR_TERM_NAMES[temp]);
				calDay.setCode(SOLAR_TERM_CODES[temp]);
				calDay.setType(40);
				l.add(calDay);
			}

			// --------------------------------------------- 再添加气
			cal = Calendar.getInstance();
			calDay = null;
			++temp;
			cal.set(y, i, getSolarTermDay(y, temp));

			if (!cal.before(beginCal)) {
				calDay = new CalendarDay();
				calDay.setCalendar(cal);
				calDay.setName(SOLAR_TERM_NAMES[temp]);
				calDay.setCode(SOLAR_TERM_CODES[temp]);
				calDay.setType(40);
				l.add(calDay);
			}
		}

		return l;
	}

	// 农历的描述（内容为"五月初一" 或 "闰五月初一"）
	public static String formatLunarDate(int[] a) {
		// For example {2024, 5, 1, 0} gives "五月初一", and a[3] == 1 adds the "闰" prefix.
		return (//
			(a == null || a.length < 4 || a[1] < 1) ? "" : //
			(((a[3] == 1) ? "闰" : "")
				+ MONTH_NAMES[((a[1] - 1) % 12)]
				+ "月" +(formatDayNumber(a[2])
			)));
	}

	// 处理农历资料中的月或日：初一显示月份，其余显示日
	public static String formatMonthOrDay(int[] a) {
		// Day 1 shows the month: a leap month gives "闰五月" with no day, a normal month gives
		// "五月初一"; other days show only the day text.
		return (//
			(a == null || a.length < 4 || a[1] < 1) ? ("") : //
			((a[2] == 1) ? ((a[3] == 1) ? ("闰" + MONTH_NAMES[Math.abs(a[1] - 1) % 12] + "月") //
				: (MONTH_NAMES[Math.abs(a[1] - 1) % 12] + "月" + formatDayNumber(a[2]))) //
				: (formatDayNumber(a[2])) //
			)//
		);
	}

	// 产生农历年月字串
	public static String formatFullLunarDate(int[] a) {
		// For example {2024, 5, 1, 1} gives "农历2024年闰五月"; the day is not included.
		return (//
			(a == null || a.length < 4 || a[1] < 1) ? ("") : (((a[3] == 1) ?
			("农历" + a[0] + "年闰" + MONTH_NAMES[((a[1] - 1) % 12)]
				+ "月") //
				: ("农历" + a[0] + "年" + MONTH_NAMES[((a[1] - 1) % 12)] + "月"))));
	}

	// ----------------------------------------- 由节气名称取得节气代码（找不到就取-1）
	public static int solarTermCodeOf(String name) {
		// Exact name match; an unknown name or null gives -1.
		for (int i = 0; i < SOLAR_TERM_NAMES.length; ++i) {
			if (SOLAR_TERM_NAMES[i].equals(name)) {
				return SOLAR_TERM_CODES[i];
			}
		}

		return -1;
	}

	/**
	 * 回傳某天的某節氣名稱（非節氣會傳回空字串）。
	 */
	public static String solarTermNameOn(int y, int m, int d) {
		if (m < 0 || m >= 12) {
			return "";
		}
		
		// Gregorian month m (0-based) can hold only terms 2m and 2m+1, and only the day numbers
		// are compared.
		int temp = m * 2;
		
		if (getSolarTermDay(y, temp) == d) {
			return SOLAR_TERM_NAMES[temp];
		}
		
		++temp;

		if (getSolarTermDay(y, temp) == d) {
			return SOLAR_TERM_NAMES[temp];
		}
		
		return "";
	}

}
