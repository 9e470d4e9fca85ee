/*
 * Part of the stand-in for the app's own backend (see StubServer): the routes of app.api.ApiService,
 * each answer computed from the request and data.json.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

import server.StubServer.ApiError;
import server.StubServer.Req;

import static server.StubServer.obj;
import static server.StubServer.verData;

final class AppApi implements StubServer.Api {

    private final JsonObject data;
    private final SignIn signIn;
    private final Map<String, StubServer.Api> routes = new HashMap<>();
    /** Check-ins through SignIn/SignIn: passid, then thingId, to the days (yyyyMMdd) checked in. */
    private final Map<String, Map<Integer, java.util.Set<String>>> signIns = new ConcurrentHashMap<>();
    /** Lamps lit through Lamp/Sync: passid to the time it was lit. */
    private final Map<String, Long> lamps = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    AppApi(JsonObject data, SignIn signIn) {
        this.data = data;
        this.signIn = signIn;
        routes.put("StartSwitch/StartSwitch", this::startSwitch);
        routes.put("NormalSwitch/NormalSwitch", this::normalSwitch);
        routes.put("CalendarTab/Index", this::calendarTab);
        routes.put("CalendarTab/Notice", req -> notices(req.need("passid")));
        routes.put("HuangLiTab/HuangLiTab", this::huangLiTab);
        routes.put("Fortune/Fortune", this::fortune);
        routes.put("HistoryToday/HistoryToday", this::historyToday);
        routes.put("DreamDetail/DreamDetail", this::dreamDetail);
        routes.put("FesDetail/FesDetail", this::fesDetail);
        routes.put("Holiday/Index", req -> obj("holiday",
                verData(data, "holiday", verNeeded(req, "verHoliday"), data.get("holidays"))));
        routes.put("DbFile/DbFile", this::dbFile);
        routes.put("PushConfig/PushConfig", this::pushConfig);
        routes.put("Update/Index", this::update);
        routes.put("Weather/Index", this::weather);
        routes.put("Weather/Location", this::location);
        routes.put("Lamp/Sync", this::lampSync);
        routes.put("CloseAccount/CloseAccount", this::closeAccount);
        routes.put("SignIn/SignIn", this::signIn);
    }

    @Override
    public JsonElement call(Req req) {
        StubServer.Api route = routes.get(req.controller + "/" + req.method);
        if (route == null) {
            throw new ApiError(404, "unknown controller/method: " + req.controller + "/" + req.method);
        }
        return route.call(req);
    }

    private static int verNeeded(Req req, String key) {
        req.need(key);
        return req.ver(key);
    }

    // ---------------------------------------------------------------- configs

    private JsonElement startSwitch(Req req) {
        JsonObject startup = data.getAsJsonObject("startup");
        JsonObject out = new JsonObject();
        out.addProperty("serverDomain", StubServer.baseUrl());
        out.add("dataValidPeriod", startup.get("dataValidPeriod"));
        out.add("adConfig", startup.get("adConfig"));
        out.add("tabs", verData(data, "tabs", verNeeded(req, "verTabs"), startup.get("tabs")));
        out.add("daemonConfig", startup.get("daemonConfig"));
        out.add("notiPermGuide", startup.get("notiPermGuide"));
        return out;
    }

    private JsonElement normalSwitch(Req req) {
        JsonObject common = data.getAsJsonObject("common");
        JsonObject out = new JsonObject();
        out.add("canTrafficDirectDownload", common.get("canTrafficDirectDownload"));
        out.add("deepLinkWhiteList", verData(data, "deepLinkWhiteList", verNeeded(req, "verDeepLinkWhiteList"),
                common.get("deepLinkWhiteList")));
        // The server holds no newer lunar, solar-term or almanac tables than the app ships: those stay out.
        out.add("adConfig", common.get("adConfig"));
        out.add("wechatOfficialAccount", common.get("wechatOfficialAccount"));
        out.add("showLoginEntry", common.get("showLoginEntry"));
        JsonObject lampUrls = new JsonObject();
        lampUrls.addProperty("ver", 1);
        lampUrls.add("data", common.get("lampH5Urls"));
        out.add("lampH5Urls", lampUrls);
        out.add("upgradeConfig", common.get("upgradeConfig"));
        return out;
    }

    private JsonElement pushConfig(Req req) {
        JsonObject push = data.getAsJsonObject("push");
        JsonObject out = new JsonObject();
        for (String key : new String[] {"dailyTimes", "pushInterval", "startTime", "endTime", "todayTimeLimit"}) {
            out.add(key, push.get(key));
        }
        JsonArray messages = push.getAsJsonArray("messages").deepCopy();
        Calendar today = today();
        JsonArray events = history(today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH)).getAsJsonArray("events");
        if (events.size() > 0) {
            JsonObject event = events.get(0).getAsJsonObject();
            messages.add(obj("type", push.get("historyType").getAsInt(), "title", "历史上的今天",
                    "desc", event.get("date").getAsString().substring(0, 4) + "年，" + event.get("title").getAsString(),
                    "urlType", 2, "url", "history"));
        }
        out.add("pushMsgList", messages);
        return out;
    }

    private JsonElement update(Req req) {
        int clientCode;
        try {
            clientCode = Integer.parseInt(req.commonParam("appVerCode"));
        } catch (NumberFormatException e) {
            throw new ApiError(400, "invalid parameter: appVerCode");
        }
        JsonObject latest = data.getAsJsonObject("upgrade");
        if (latest.get("versionCode").getAsInt() <= clientCode) {
            return obj("type", 0, "versionCode", clientCode, "versionName", req.commonParam("appVerName"));
        }
        JsonObject out = latest.deepCopy();
        // The package itself is a placeholder: a few bytes named after the version, served under /files/ with its md5.
        String filename = latest.get("filename").getAsString();
        byte[] apk = files.computeIfAbsent(filename,
                name -> ("package " + latest.get("versionName").getAsString()).getBytes(StandardCharsets.UTF_8));
        out.addProperty("md5", md5(apk));
        out.addProperty("downloadUrl", "/files/" + filename);
        return out;
    }

    private JsonElement dbFile(Req req) {
        JsonObject out = new JsonObject();
        for (JsonElement element : data.getAsJsonArray("dbFiles")) {
            JsonObject file = element.getAsJsonObject();
            String name = file.get("fileName").getAsString();
            int clientVer = verNeeded(req, file.get("param").getAsString());
            byte[] zip = clientVer < file.get("ver").getAsInt() ? file(name) : null;
            if (zip != null) {
                JsonObject item = obj("fileName", name, "md5", md5(zip),
                        "downloadUrl", "/files/" + name);
                out.add(file.get("key").getAsString(), obj("ver", file.get("ver").getAsInt(), "data", item));
            }
        }
        return out;
    }

    /** A data file of dbFiles: the app's own zipped database under the working folder; null when there is none. */
    byte[] file(String name) {
        byte[] cached = files.get(name);
        if (cached != null) {
            return cached;
        }
        for (JsonElement element : data.getAsJsonArray("dbFiles")) {
            JsonObject file = element.getAsJsonObject();
            File source = new File(System.getProperty("user.dir"), file.get("source").getAsString());
            if (!file.get("fileName").getAsString().equals(name) || !source.isFile()) {
                continue;
            }
            try {
                byte[] bytes = Files.readAllBytes(source.toPath());
                files.put(name, bytes);
                return bytes;
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- tabs

    private JsonElement calendarTab(Req req) {
        String passid = req.need("passid");
        JsonObject tab = data.getAsJsonObject("calendarTab");
        JsonObject out = new JsonObject();
        out.addProperty("serverTime", System.currentTimeMillis() / 1000);
        out.add("adLeftTop", verData(data, "adLeftTop", req.ver("verAdLeftTop"), tab.get("adLeftTop")));

        JsonObject cardCalendar = new JsonObject();
        cardCalendar.add("holiday", verData(data, "holiday", req.ver("verCardCalendarHoliday"), holidayDays()));
        cardCalendar.add("adCorner", verData(data, "adCorner", req.ver("verCardCalendarAdCorner"), tab.get("adCorner")));
        // The server holds no newer festival table than the app ships (festivalAll stays out); festivalUpdate
        // carries the rows changed after the client's update version.
        JsonArray updates = festivalRows(req.ver("verCardCalendarFestivalUpdate"));
        if (updates.size() > 0) {
            cardCalendar.add("festivalUpdate", obj("ver", maxFestivalVer(), "data", updates));
        }
        cardCalendar.add("adCalendarBanner",
                verData(data, "adCalendarBanner", req.ver("verAdCalendarBanner"), tab.get("adCalendarBanner")));
        out.add("cardCalendar", cardCalendar);

        JsonObject cardHuangLi = new JsonObject();
        cardHuangLi.add("adPrayList", verData(data, "adPrayList", req.ver("verAdPrayList"), tab.get("adPrayList")));
        cardHuangLi.add("showAdPray", tab.get("showAdPray"));
        out.add("cardHuangLi", posData(cardHuangLi, tab.get("cardHuangLiPos").getAsInt(), -1));
        out.add("cardNotice", posData(notices(passid), tab.get("cardNoticePos").getAsInt(), -1));
        for (Map.Entry<String, JsonElement> entry : tab.getAsJsonObject("cards").entrySet()) {
            JsonObject card = entry.getValue().getAsJsonObject();
            String name = entry.getKey();
            String verParam = "ver" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            JsonElement payload = verData(data, card.get("ver").getAsString(), req.ver(verParam), card.get("data"));
            out.add(name, posData(payload, card.get("pos").getAsInt(), card.has("hide") ? card.get("hide").getAsInt() : -1));
        }
        out.add("cardDailyTips", posData(dailyTips(tab.getAsJsonObject("dailyTips")),
                tab.get("cardDailyTipsPos").getAsInt(), -1));
        out.add("cardFestival", posData(verData(data, "cardFestival", req.ver("verCardFestival"), tab.get("festivalImages")),
                tab.get("cardFestivalPos").getAsInt(), -1));
        out.add("adBanners", verData(data, "adBanners", req.ver("verAdBanners"), tab.get("adBanners")));
        out.add("extraConfig", tab.get("extraConfig"));
        return out;
    }

    private static JsonObject posData(JsonElement payload, int pos, int hide) {
        JsonObject posData = new JsonObject();
        posData.add("data", payload);
        posData.addProperty("pos", pos);
        posData.addProperty("hide", hide);
        return posData;
    }

    /** Today's tip: the tips take turns by day of the year. */
    private static JsonObject dailyTips(JsonObject tips) {
        int dayOfYear = today().get(Calendar.DAY_OF_YEAR);
        JsonArray items = tips.getAsJsonArray("items");
        JsonObject tip = items.get(dayOfYear % items.size()).getAsJsonObject();
        return obj("cardTitle", tips.get("cardTitle").getAsString(), "moreText", tips.get("moreText").getAsString(),
                "moreLink", tips.get("moreLink").getAsString(),
                "tipsNumber", String.valueOf(dayOfYear), "tipsTitle", tip.get("title").getAsString(),
                "tipsLink", tips.get("moreLink").getAsString() + "?day=" + dayOfYear,
                "tipsContent", tip.get("content"));
    }

    /** The user's notices, with a lamp notice while a lamp that Lamp/Sync lit for this passid still burns. */
    private JsonElement notices(String passid) {
        JsonObject notices = data.getAsJsonObject("notices");
        JsonArray list = notices.getAsJsonArray("items").deepCopy();
        Long litAt = lamps.get(passid);
        JsonObject lamp = notices.getAsJsonObject("lamp");
        long remain = litAt == null ? 0
                : (litAt + lamp.get("days").getAsLong() * 86400000L - System.currentTimeMillis()) / 1000;
        if (remain > 0) {
            list.add(obj("noticeType", 2, "status", 4, "remainTime", remain,
                    "message", lamp.get("message").getAsString(), "buttonText", lamp.get("buttonText").getAsString(),
                    "url", "/h5/lamp/?passid=" + passid,
                    "lamp", obj("lampId", lamp.get("lampId").getAsInt(), "wishId", lamp.get("wishId").getAsInt())));
        }
        return obj("cardTitle", notices.get("cardTitle").getAsString(), "noticeList", list);
    }

    private JsonElement huangLiTab(Req req) {
        JsonObject tab = data.getAsJsonObject("huangLiTab");
        JsonObject out = new JsonObject();
        out.add("cardTool", verData(data, "cardTool", req.ver("verCardTool"), tab.get("cardTool")));
        out.add("timesUnlockHuangLiInterpret", tab.get("timesUnlockHuangLiInterpret"));
        out.add("switchMultipleToRefreshAd", tab.get("switchMultipleToRefreshAd"));
        out.add("cardImgTextList", verData(data, "cardImgTextList", req.ver("verCardImgTextList"), tab.get("cardImgTextList")));
        out.add("adPraySideList", verData(data, "adPraySideList", req.ver("verAdPraySideList"), tab.get("adPraySideList")));
        out.add("extraConfig", tab.get("extraConfig"));
        return out;
    }

    // ---------------------------------------------------------------- fortune

    private JsonElement fortune(Req req) {
        JsonObject config = data.getAsJsonObject("fortune");
        Calendar today = today();
        String demo = config.get("demoBirth").getAsString() + "|" + config.get("demoGender").getAsString();
        JsonObject demoFortune = fortuneOf(config, demo, demo + "|" + ymd(today), "今日运势");
        // No person (neither birthday nor gender, as the app asks while no birth data is stored): the parts that
        // need none, the demo and the config.
        if (req.opt("bir", null) == null && req.opt("gender", null) == null) {
            return obj("demo", demoFortune, "extraConfig", config.get("extraConfig"));
        }
        String bir = req.need("bir");
        String gender = req.need("gender");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        format.setLenient(false);
        try {
            if (bir.length() != 8) {
                throw new ParseException(bir, 0);
            }
            format.parse(bir);
        } catch (ParseException e) {
            throw new ApiError(400, "invalid parameter: bir");
        }
        String person = bir + "|" + gender;
        Calendar tomorrow = today();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        JsonArray daily = new JsonArray();
        daily.add(fortuneOf(config, person, person + "|" + ymd(today), "今日运势"));
        daily.add(fortuneOf(config, person, person + "|" + ymd(tomorrow), "明日运势"));
        JsonObject out = new JsonObject();
        out.add("daily", daily);
        out.add("week", fortuneOf(config, person,
                person + "|W" + today.get(Calendar.YEAR) + "-" + today.get(Calendar.WEEK_OF_YEAR), "本周运势"));
        out.add("month", fortuneOf(config, person,
                person + "|M" + today.get(Calendar.YEAR) + "-" + today.get(Calendar.MONTH), "本月运势"));
        out.add("demo", demoFortune);
        out.add("extraConfig", config.get("extraConfig"));
        return out;
    }

    private JsonObject fortuneOf(JsonObject config, String person, String seed, String title) {
        int total = score(seed, "whole");
        JsonObject level = null;
        for (JsonElement element : config.getAsJsonArray("levels")) {
            level = element.getAsJsonObject();
            if (total >= level.get("min").getAsInt()) {
                break;
            }
        }
        JsonObject whole = obj("title", title, "index", total, "analysis", level.get("analysis").getAsString(),
                "analysisTitle", level.get("title").getAsString(), "evaluation", level.get("evaluation").getAsString());
        String[] aspects = {"money", "health", "work", "love"};
        JsonObject index = obj("title", "运势指数");
        for (int tag = 0; tag < aspects.length; tag++) {
            String aspect = aspects[tag];
            int value = score(seed, aspect);
            JsonArray texts = config.getAsJsonObject("aspects").getAsJsonArray(aspect);
            JsonArray curve = new JsonArray();
            Calendar day = today();
            for (int i = 0; i < 7; i++) {
                curve.add(obj("index", score(person + "|" + ymd(day), aspect), "time", day.getTimeInMillis() / 1000));
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            index.add(aspect, obj("index", value, "tag", tag,
                    "analysis", texts.get(value >= 85 ? 2 : value >= 65 ? 1 : 0).getAsString(), "indexCurve", curve));
        }
        JsonObject tips = obj("title", "幸运提示",
                "color", tip("幸运颜色", pick(config, "colors", seed)),
                "number", tip("幸运数字", String.valueOf(1 + hash(seed + "number") % 9)),
                "food", tip("喜爱食物", pick(config, "foods", seed)),
                "position", tip("爱情方位", pick(config, "positions", seed)));
        return obj("whole", whole, "index", index, "tips", tips);
    }

    private static JsonObject tip(String title, String value) {
        return obj("iconResId", 0, "title", title, "value", value, "desc", title + "：" + value);
    }

    private static String pick(JsonObject config, String list, String seed) {
        JsonArray values = config.getAsJsonArray(list);
        return values.get((int) (hash(seed + list) % values.size())).getAsString();
    }

    /** A steady score from 40 to 99 for one seed and aspect. */
    private static int score(String seed, String aspect) {
        return 40 + (int) (hash(seed + "|" + aspect) % 60);
    }

    private static long hash(String text) {
        CRC32 crc = new CRC32();
        crc.update(text.getBytes(StandardCharsets.UTF_8));
        return crc.getValue();
    }

    // ---------------------------------------------------------------- history, dreams, festivals, holidays

    private JsonElement historyToday(Req req) {
        int month = req.needInt("month");
        int day = req.needInt("day");
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            throw new ApiError(400, "invalid date: " + month + "-" + day);
        }
        return history(month, day);
    }

    private JsonObject history(int month, int day) {
        JsonObject entry = data.getAsJsonObject("history").getAsJsonObject(month + "-" + day);
        JsonObject out = new JsonObject();
        for (String list : new String[] {"birth", "events", "commemorate", "holiday"}) {
            out.add(list, entry != null && entry.has(list) ? entry.get(list) : new JsonArray());
        }
        return out;
    }

    private JsonElement dreamDetail(Req req) {
        int id = req.needInt("dreamId");
        for (JsonElement dream : data.getAsJsonArray("dreams")) {
            if (dream.getAsJsonObject().get("id").getAsInt() == id) {
                return dream;
            }
        }
        throw new ApiError(404, "no dream " + id);
    }

    private JsonElement fesDetail(Req req) {
        JsonArray items = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("festivals")) {
            JsonObject festival = element.getAsJsonObject();
            items.add(obj("festivalId", festival.get("festivalId").getAsInt(), "name", festival.get("name").getAsString(),
                    "showDate", showDate(festival), "displayCard", festival.get("displayCard")));
        }
        // The details of the solar terms and of the festivals whose day the app computes itself, with their date text.
        items.addAll(data.getAsJsonArray("festivalDetails"));
        return obj("fesDetail", verData(data, "fesDetail", verNeeded(req, "verFesDetail"), items));
    }

    private static final String[] NUMBERS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    /** The festival's date as the detail page shows it: "公历10月1日", "农历正月初一". */
    private static String showDate(JsonObject festival) {
        int month = festival.get("month").getAsInt();
        int day = festival.get("day").getAsInt();
        if (festival.get("dateType").getAsInt() == 0) {
            return "公历" + month + "月" + day + "日";
        }
        String monthName = month == 1 ? "正" : month <= 10 ? NUMBERS[month] : "十" + NUMBERS[month - 10];
        String dayName = day <= 10 ? "初" + NUMBERS[day]
                : day < 20 ? "十" + NUMBERS[day - 10]
                : day == 20 ? "二十" : day < 30 ? "廿" + NUMBERS[day - 20] : "三十";
        return "农历" + monthName + "月" + dayName;
    }

    /** The calendar's festival rows that changed after the given version. */
    private JsonArray festivalRows(int afterVer) {
        JsonArray rows = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("festivals")) {
            JsonObject festival = element.getAsJsonObject();
            if (festival.get("ver").getAsInt() > afterVer) {
                rows.add(obj("festivalId", festival.get("festivalId").getAsInt(), "type", 1,
                        "name", festival.get("name").getAsString(), "shortName", festival.get("shortName").getAsString(),
                        "dateType", festival.get("dateType").getAsInt(), "month", festival.get("month").getAsInt(),
                        "day", festival.get("day").getAsInt(), "startYear", festival.get("startYear").getAsInt(),
                        "endYear", 0, "priority", festival.get("priority").getAsInt()));
            }
        }
        return rows;
    }

    private int maxFestivalVer() {
        int max = 0;
        for (JsonElement festival : data.getAsJsonArray("festivals")) {
            max = Math.max(max, festival.getAsJsonObject().get("ver").getAsInt());
        }
        return max;
    }

    /** Each day of the statutory holidays: status 1 for a day off, 2 for a make-up working day. */
    private JsonArray holidayDays() {
        JsonArray years = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("holidays")) {
            JsonObject year = element.getAsJsonObject();
            JsonArray items = new JsonArray();
            for (JsonElement h : year.getAsJsonArray("data")) {
                JsonObject holiday = h.getAsJsonObject();
                Calendar day = parseYmd(holiday.get("hStart").getAsString());
                Calendar end = parseYmd(holiday.get("hEnd").getAsString());
                while (!day.after(end)) {
                    items.add(dayItem(day, 1));
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
                for (JsonElement work : holiday.getAsJsonArray("eData")) {
                    items.add(dayItem(parseYmd(work.getAsString()), 2));
                }
            }
            years.add(obj("year", year.get("year").getAsInt(), "items", items));
        }
        return years;
    }

    private static JsonObject dayItem(Calendar day, int status) {
        return obj("month", day.get(Calendar.MONTH) + 1, "day", day.get(Calendar.DAY_OF_MONTH), "status", status);
    }

    // ---------------------------------------------------------------- weather

    private JsonElement weather(Req req) {
        String cityId = req.need("cityId");
        int adVer = verNeeded(req, "verAdLifeStyle");
        JsonObject city = data.getAsJsonObject("cities").getAsJsonObject(cityId);
        if (city == null) {
            throw new ApiError(404, "unknown city: " + cityId);
        }
        JsonObject icons = data.getAsJsonObject("icons");
        Calendar day = today();
        JsonArray daily = new JsonArray();
        JsonArray todayEntry = null;
        for (int i = 0; i < 7; i++) {
            JsonArray e = dayWeather(cityId, city, day);
            if (i == 0) {
                todayEntry = e;
            }
            daily.add(obj("time", ymd(day), "dayWea", e.get(0).getAsString(), "nightWea", e.get(1).getAsString(),
                    "dayTemp", e.get(2).getAsString(), "nightTemp", e.get(3).getAsString(),
                    "dayWindLevel", e.get(5).getAsString(), "nightWindLevel", e.get(5).getAsString(),
                    "dayImg", icon(icons, e.get(0).getAsString()), "nightImg", icon(icons, e.get(1).getAsString()),
                    "dayWind", e.get(4).getAsString(), "nightWind", e.get(4).getAsString(), "aqi", e.get(6).getAsString()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        int high = todayEntry.get(2).getAsInt();
        int low = todayEntry.get(3).getAsInt();
        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        JsonArray hourly = new JsonArray();
        for (int i = 0; i < 24; i++) {
            int h = hour.get(Calendar.HOUR_OF_DAY);
            String weather = todayEntry.get(h >= 6 && h < 18 ? 0 : 1).getAsString();
            hourly.add(obj("time", hourFormat.format(hour.getTime()), "timeText", String.format(Locale.US, "%02d:00", h),
                    "weather", weather, "weaImg", icon(icons, weather), "temp", String.valueOf(tempAt(h, high, low))));
            hour.add(Calendar.HOUR_OF_DAY, 1);
        }
        Calendar now = Calendar.getInstance();
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        String nowWeather = todayEntry.get(nowHour >= 6 && nowHour < 18 ? 0 : 1).getAsString();
        int aqi = todayEntry.get(6).getAsInt();
        JsonObject current = obj("temp", String.valueOf(tempAt(nowHour, high, low)), "atm", city.get("atm").getAsString(),
                "humidity", city.get("humidity").getAsString(),
                "nowtime", new SimpleDateFormat("HH:mm", Locale.US).format(now.getTime()),
                "windDirection", todayEntry.get(4).getAsString(), "windLevel", todayEntry.get(5).getAsString(),
                "weather", nowWeather, "weatherIcon", icon(icons, nowWeather), "aqi", String.valueOf(aqi),
                "aqiInfo", aqi <= 50 ? "优" : aqi <= 100 ? "良" : aqi <= 150 ? "轻度污染" : "中度污染");
        JsonArray indexes = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("lifestyle")) {
            JsonObject life = element.getAsJsonObject();
            JsonObject band = null;
            for (JsonElement b : life.getAsJsonArray("bands")) {
                band = b.getAsJsonObject();
                if (high <= band.get("max").getAsInt()) {
                    break;
                }
            }
            indexes.add(obj("name", life.get("name").getAsString(), "icon", life.get("icon").getAsString(),
                    "desc", band.get("desc").getAsString(), "suggest", band.get("suggest").getAsString(),
                    "color", life.get("color").getAsString(), "type", life.get("type").getAsInt()));
        }
        JsonArray lifestyle = new JsonArray();
        lifestyle.add(obj("time", ymd(today()), "data", indexes));
        JsonObject info = obj("cityName", city.get("name").getAsString(), "cityId", cityId, "hourlyWeathers", hourly,
                "now", current, "weather", daily, "lifestyle", lifestyle, "showHourlyCondition", 1);
        JsonObject out = new JsonObject();
        out.add("weatherInfo", info);
        out.add("adLifeStyle", verData(data, "adLifeStyle", adVer, data.get("adLifeStyle")));
        return out;
    }

    private static final String[] WINDS = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};

    /**
     * One day of the city: day and night weather, high, low, wind, wind level, aqi. A city with a week of its own
     * takes its row by the day of the year; the others get one from their usual highs and lows of January and
     * July, set by the season of the day and spread steadily by city and date.
     */
    private static JsonArray dayWeather(String cityId, JsonObject city, Calendar day) {
        int dayOfYear = day.get(Calendar.DAY_OF_YEAR);
        if (city.has("week")) {
            JsonArray week = city.getAsJsonArray("week");
            return week.get(dayOfYear % week.size()).getAsJsonArray();
        }
        String seed = cityId + "|" + ymd(day);
        JsonArray jan = city.getAsJsonArray("jan");
        JsonArray jul = city.getAsJsonArray("jul");
        // 0 in mid-January, 1 in mid-July.
        double summer = (1 - Math.cos(2 * Math.PI * (dayOfYear - 15) / 365.0)) / 2;
        int high = (int) Math.round(jan.get(0).getAsInt() + (jul.get(0).getAsInt() - jan.get(0).getAsInt()) * summer)
                + (int) (hash(seed + "high") % 5) - 2;
        int low = (int) Math.round(jan.get(1).getAsInt() + (jul.get(1).getAsInt() - jan.get(1).getAsInt()) * summer)
                + (int) (hash(seed + "low") % 5) - 2;
        String[] skies = {"晴", "多云", "阴", low <= 0 ? "小雪" : "小雨"};
        JsonArray e = new JsonArray();
        e.add(skies[(int) (hash(seed + "day") % skies.length)]);
        e.add(skies[(int) (hash(seed + "night") % skies.length)]);
        e.add(Math.max(high, low + 2));
        e.add(low);
        e.add(WINDS[(int) (hash(seed + "wind") % WINDS.length)]);
        e.add((1 + hash(seed + "level") % 4) + "级");
        e.add(String.valueOf(25 + hash(seed + "aqi") % 100));
        return e;
    }

    /** The day's temperature curve: lowest at 5 o'clock, highest at 14 o'clock. */
    private static int tempAt(int hour, int high, int low) {
        // Rising over the 9 hours from 5 to 14 o'clock, falling over the 15 hours from 14 to 5 o'clock.
        double phase = hour >= 5 && hour <= 14 ? Math.cos(Math.PI * (hour - 14) / 9.0)
                : Math.cos(Math.PI * ((hour + 10) % 24) / 15.0);
        return (int) Math.round(low + (high - low) * (phase + 1) / 2);
    }

    private static String icon(JsonObject icons, String weather) {
        JsonElement icon = icons.get(weather);
        return icon == null ? "99" : icon.getAsString();
    }

    /** The city of the caller's address, else the default city. */
    private JsonElement location(Req req) {
        JsonObject ipCities = data.getAsJsonObject("ipCities");
        JsonElement city = ipCities.has(req.remoteIp) ? ipCities.get(req.remoteIp) : ipCities.get("default");
        return obj("cityId", city.getAsString());
    }

    // ---------------------------------------------------------------- account

    private JsonElement lampSync(Req req) {
        String passid = req.need("passid");
        if (passid.trim().isEmpty()) {
            throw new ApiError(401, "not signed in");
        }
        long now = System.currentTimeMillis();
        lamps.put(passid, now);
        JsonObject lamp = data.getAsJsonObject("notices").getAsJsonObject("lamp");
        return obj("lampId", lamp.get("lampId").getAsInt(), "remainTime", lamp.get("days").getAsLong() * 86400);
    }

    /**
     * Checks the user in for thingId (once a day; 0 checks in nothing) and answers every thing with its
     * days so far; todayThingId is the thing checked in today, or 0.
     */
    private JsonElement signIn(Req req) {
        String passid = req.need("passid");
        int thingId = req.needInt("thingId");
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(today().getTime());
        Map<Integer, java.util.Set<String>> days = signIns.computeIfAbsent(passid, k -> new ConcurrentHashMap<>());
        JsonArray things = new JsonArray();
        int todayThingId = 0;
        for (JsonElement e : data.getAsJsonArray("signInThings")) {
            JsonObject thing = e.getAsJsonObject().deepCopy();
            int id = thing.get("thingId").getAsInt();
            java.util.Set<String> checked = days.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
            if (id == thingId) {
                checked.add(day);
            }
            if (checked.contains(day)) {
                todayThingId = id;
            }
            thing.addProperty("totalTimes", String.valueOf(checked.size()));
            things.add(thing);
        }
        return obj("todayThingId", todayThingId, "things", things);
    }

    private JsonElement closeAccount(Req req) {
        String passid = req.need("passid");
        if (passid.trim().isEmpty()) {
            throw new ApiError(401, "not signed in");
        }
        if (!signIn.remove(passid)) {
            throw new ApiError(404, "no such account");
        }
        lamps.remove(passid);
        return obj("passid", passid);
    }

    // ---------------------------------------------------------------- dates

    static Calendar today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    static String ymd(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    private static Calendar parseYmd(String text) {
        Calendar calendar = today();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text));
        } catch (ParseException e) {
            throw new IllegalStateException("bad date in data.json: " + text);
        }
        return calendar;
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
