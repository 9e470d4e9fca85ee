/*
 * Manages a local SQLite city database file, city.db, and answers city lookups from its domestic
 * and international tables. The file comes from one of two sources: a zip bundled with the app, or
 * a downloaded zip whose MD5 must match before it is extracted. Every query goes through
 * openDatabase, which lazily opens the shared static connection and rejects a file that lacks the
 * domestic table. installDatabase closes and clears that connection before replacing the file, so
 * the next query reopens the new one. The data version kept in preferences is reset to 0 while the
 * file is missing or being replaced, and set again after extraction. Query errors are swallowed,
 * giving empty lists or null.
 */
package app.calendar.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evtelix.http.bean.VerData;
import com.ralrazo.http.entity.DBFileEntity;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import appbase.AppContextHolder;
import city.model.CityInfo;
import download.DownloadListenerAdapter;
import download.DownloadTask;
import download.Downloader;
import app.prefs.DatabasePrefs;
import app.util2.FileUtils;
import app.util2.Md5Utils;
import app.util2.ZipUtils;
import util.io.IoUtils;

/**
 * 城市数据库类
 */
public class CityDatabase {

    /**
     * Shared connection, null until openDatabase succeeds; installDatabase closes it and sets it
     * back to null so the replaced file is reopened on next use.
     */
    public static SQLiteDatabase database;

    /**
     * Compared by exact string equality in isMunicipality; searchCities uses that test to choose
     * which province-level rows a keyword matches.
     */
    public static final String[] municipalities = {"上海", "北京", "重庆", "天津", "澳门", "香港"};

    /**
     * 安装数据库
     *
     * @param zipFilePath 安装文件路径
     * @param dataVersion 数据库版本号
     * @param md5         网络文件MD5
     */
    public static void install(String zipFilePath, int dataVersion, String md5) {
        // Entry point for the download callback in updateDatabase; all checks happen in
        // installDatabase.
        installDatabase(zipFilePath, dataVersion, md5);
    }

    /**
     * 数据库已就绪
     *
     * @return boolean
     */
    public static boolean isDatabaseReady() {
        // openDatabase checks the table only when it first opens the file, so the second test also
        // covers an already cached connection; either failure resets the stored version to 0.
        if (openDatabase() == null || !hasCityTable()) {
            setDataVersion(0);
            return false;
        }
        return true;
    }

    /**
     * 存在国内城市数据表
     *
     * @return boolean
     */
    public static boolean hasCityTable() {
        if (database == null) return false;
        Cursor cursor = null;
        try {
            // The table name is a literal, so the query just counts sqlite_master entries named
            // domestic.
            String sql = String.format(Locale.getDefault(),
                    "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='%s'", "domestic");
            cursor = database.rawQuery(sql, null);
            // An empty cursor, a zero count or any query error (caught below) all yield false.
            return cursor.moveToNext() && cursor.getInt(0) > 0;
        } catch (Exception ignored) {
            return false;
        } finally {
            IoUtils.closeQuietly(cursor);
        }
    }

    /**
     * 安装数据文件
     *
     * @param zipFilePath zip压缩包文件路径
     * @param dataVersion 数据库版本号
     * @param fileMd5     网络文件MD5
     */
    public static void installDatabase(String zipFilePath, int dataVersion, String fileMd5) {
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(fileMd5)) {
            return;
        }
        File zipFile = new File(zipFilePath);
        String md5 = Md5Utils.getFileMd5(zipFile);
        // A missing or mismatched checksum deletes the zip so a corrupt download is not kept; the
        // current database is left untouched in that case.
        if (TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(fileMd5)) {// MD5校验失败
            FileUtils.delete(zipFilePath);// 删除压缩文件
            return;
        }
        Context context = AppContextHolder.getContext();
        try {
            File oldCityFile = context.getDatabasePath("city.db");
            // The open connection is closed before the file is deleted so later queries do not
            // keep reading through a handle to the removed file.
            if (database != null) {
                database.close();
                database = null;
            }
            FileUtils.delete(oldCityFile.getPath());
            // Version stays 0 while the old file is gone; if extraction throws, the exception is
            // swallowed and the version remains 0.
            setDataVersion(0);
            // Extracts into the app's databases directory; openDatabase only finds the data if the
            // archive yields a file named city.db there.
            ZipUtils.unzipFile(zipFile, oldCityFile.getParentFile().getAbsolutePath());
            setDataVersion(dataVersion);
            // Sent only when extraction completed without an exception.
            context.sendBroadcast(new Intent("com.evtelix.calendar.action.city_db_updated"));
        } catch (Exception ignored) {
        } finally {
            // Runs on success and failure alike once the MD5 check has passed, so the archive
            // never outlives an install attempt.
            FileUtils.delete(zipFilePath);// 删除压缩文件
        }
    }

    /**
     * 下载安装数据库文件
     *
     * @param filename 文件名
     * @param url      下载地址
     * @param listener 下载监听
     */
    public static void downloadDatabase(String filename, String url, DownloadListenerAdapter listener) {
        // Only queues the download into the download directory; whatever happens afterwards is up
        // to the listener.
        DownloadTask task = new DownloadTask(url, filename, FileUtils.getDownloadDir().getAbsolutePath(), listener);
        Downloader.enqueueTask(task);
    }

    /**
     * 通过领导者查询城市列表
     *
     * @param leader 领导者
     * @return 查询结果
     */
    public static ArrayList<CityInfo> findCitiesByLeader(String leader) {
        ArrayList<CityInfo> dataList = new ArrayList<>();
        if (TextUtils.isEmpty(leader)) return dataList;
        // Matches rows by leaderZh and orders them by pinyin; the leader is bound as a parameter.
        String sql = "SELECT DISTINCT * FROM " + "domestic" + " WHERE " +
                "leaderZh" + " = ? ORDER BY " + "cityPy" + " ";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            if (db != null) {
                cursor = db.rawQuery(sql, new String[]{leader});
                while (cursor.moveToNext()) {
                    CityInfo info = readCity(cursor, false);
                    if (info == null) continue;
                    // The row whose city name equals the leader is moved to the front, e.g. rows
                    // A, B, L ordered by pinyin with L equal to the leader become L, A, B; each
                    // such row is inserted at index 0.
                    if (leader.equals(info.getCityZh())) {
                        dataList.add(0, info);
                    } else {
                        dataList.add(info);
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return dataList;
    }

    /**
     * 通过领导者和省份查询城市列表
     *
     * @param pro    省份
     * @param leader 领导者
     * @return 查询结果
     */
    public static ArrayList<CityInfo> findCitiesByLeaderAndProvince(String pro, String leader) {
        ArrayList<CityInfo> dataList = new ArrayList<>();
        // Returns empty only when both arguments are empty; the leader placeholder is always bound
        // even when only the province is given.
        if (TextUtils.isEmpty(leader) && TextUtils.isEmpty(pro)) return dataList;

        List<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT").append(" ")
                .append("DISTINCT").append(" ")
                .append("*").append(" ")
                .append("FROM").append(" ")
                .append("domestic").append(" ")
                .append("WHERE").append(" ")
                .append("leaderZh").append(" ")
                .append("=").append(" ")
                .append("?");
        args.add(leader);
        // The province condition is appended only when a province is given, and its argument is
        // added after the leader so both line up with the placeholder order.
        if (!TextUtils.isEmpty(pro)) {
            sql.append(" AND ")
                    .append("provinceZh").append(" ")
                    .append("=").append(" ")
                    .append("?");
            args.add(pro);
        }
        sql.append(" ").append("ORDER BY").append(" ")
                .append("cityPy").append(" ");

        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            if (db != null) {
                cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
                while (cursor.moveToNext()) {
                    CityInfo info = readCity(cursor, false);
                    if (info == null) continue;
                    if (leader.equals(info.getCityZh())) {
                        dataList.add(0, info);
                    } else {
                        dataList.add(info);
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return dataList;
    }

    /**
     * 通过名称列表查询城市
     *
     * @param cityNames 城市名
     * @return 查询结果
     */
    public static ArrayList<CityInfo> findCitiesByNames(String[] cityNames) {
        ArrayList<CityInfo> dataList = new ArrayList<>();
        if (cityNames != null && cityNames.length > 0) {
            List<String> args = new ArrayList<>();
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT").append(" ")
                    .append("DISTINCT").append(" ")
                    .append("*").append(" ")
                    .append("FROM").append(" ")
                    .append("domestic").append(" ")
                    .append("WHERE").append(" ")
                    .append("cityZh").append(" ")
                    .append("IN").append(" ")
                    .append("(");
            // The flag puts commas only between kept placeholders, e.g. {"A", "", "B"} builds IN
            // (?, ?) with arguments A and B; empty names are skipped entirely.
            boolean first = true;
            for (String cityName : cityNames) {
                if (!TextUtils.isEmpty(cityName)) {
                    if (!first) {
                        sql.append(", ");
                    }
                    sql.append("?");
                    args.add(cityName);
                    first = false;
                }
            }
            sql.append(")").append(" ")
                    .append("ORDER BY").append(" ")
                    .append("cityPy").append(" ");
            Cursor cursor = null;
            try {
                SQLiteDatabase db = openDatabase();
                if (db != null) {
                    cursor = db.rawQuery(sql.toString(), args.toArray(new String[0]));
                    while (cursor.moveToNext()) {
                        CityInfo info = readCity(cursor, false);
                        if (info == null) continue;
                        dataList.add(info);
                    }
                }
            } catch (Exception ignored) {
            } finally {
                IoUtils.closeQuietly(cursor);
            }
        }
        return dataList;
    }

    /**
     * 获取指定省份的城市列表
     *
     * @param province 省份
     * @param isSort   是否排序
     * @return 查询结果
     */
    public static ArrayList<String> getLeadersByProvince(String province, boolean isSort) {
        ArrayList<String> dataList = new ArrayList<>();
        if (TextUtils.isEmpty(province)) return dataList;
        String sql = "SELECT DISTINCT " + "leaderZh" +
                " FROM " + "domestic" +
                " WHERE " + "provinceZh" +
                " = ?";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            if (db != null) {
                cursor = db.rawQuery(sql, new String[]{province});
                while (cursor.moveToNext()) {
                    // Collects every distinct leaderZh value in the province.
                    String cityStr = cursor.getString(cursor.getColumnIndex("leaderZh"));
                    dataList.add(cityStr);
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        if (isSort) {
            // Uses a Chinese-locale Collator so names sort in Chinese collation order rather than
            // by raw UTF-16 code units.
            Collections.sort(dataList, Collator.getInstance(Locale.CHINA));
        }
        return dataList;
    }

    /**
     * 获取所有省份列表
     *
     * @param isSort 是否排序
     * @return 查询结果
     */
    public static ArrayList<String> getProvinces(boolean isSort) {
        ArrayList<String> dataList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            if (db != null) {
                cursor = db.rawQuery("SELECT DISTINCT " + "provinceZh" + " FROM " + "domestic", null);
                while (cursor.moveToNext()) {
                    String proStr = cursor.getString(cursor.getColumnIndex("provinceZh"));
                    dataList.add(proStr);
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        if (isSort) {
            Collections.sort(dataList, Collator.getInstance(Locale.CHINA));
            // 放到直辖市后面
            if (dataList.size() > 3 && "重庆".equals(dataList.get(dataList.size() - 1))) {
                dataList.remove(dataList.size() - 1);
                dataList.add(3, "重庆");
            }
        }
        return dataList;
    }

    /**
     * 通过ID查询城市
     *
     * @param cityId          目标ID
     * @param type            类型
     * @param isInternational 是否是国际城市
     * @return 查询结果
     */
    public static CityInfo findCityById(String cityId, String type, boolean isInternational) {
        if (TextUtils.isEmpty(cityId)) return null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT").append(" ")
                .append("DISTINCT").append(" ")
                .append("*").append(" ")
                .append("FROM").append(" ");

        // The table is chosen by the flag, and the same flag tells readCity which extra columns to
        // read.
        if (isInternational) {
            sql.append("international");
        } else {
            sql.append("domestic");
        }
        sql.append(" ").append("WHERE").append(" ")
                .append("cityId").append(" = ").append("?");

        // An empty type defaults to "city", so the type condition is always part of the query.
        if (TextUtils.isEmpty(type)) {
            type = "city";
        }
        sql.append(" ").append("AND").append(" ")
                .append("type").append(" = ").append("?");

        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            if (db != null) {
                cursor = db.rawQuery(sql.toString(), new String[]{cityId, type});
                // Only the first matching row is returned; the cursor is still closed by the
                // finally block.
                while (cursor.moveToNext()) {
                    return readCity(cursor, isInternational);
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * 通过名称查询城市
     *
     * @param cityName        目标城市名称
     * @param isInternational 是否是国际城市
     * @return 城市信息
     */
    public static CityInfo findCityByName(String cityName, boolean isInternational) {
        if (TextUtils.isEmpty(cityName)) return null;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT").append(" ")
                .append("DISTINCT").append(" ")
                .append("*").append(" ")
                .append("FROM").append(" ");
        if (isInternational) {
            sql.append("international");
        } else {
            sql.append("domestic");
        }
        sql.append(" ").append("WHERE").append(" ")
                .append("cityZh").append(" = ")
                .append("?");
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            if (db != null) {
                cursor = db.rawQuery(sql.toString(), new String[]{cityName});
                while (cursor.moveToNext()) {
                    // Returns the first row whose cityZh equals the name exactly; if no row
                    // matches, or on error, the method returns null.
                    return readCity(cursor, isInternational);
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }

    /**
     * 获取数据库版本号
     *
     * @return int
     */
    public static int getDataVersion() {
        // Reads the same preference key that setDataVersion writes.
        return DatabasePrefs.INSTANCE.getTableVersion("key_city_data_ver");
    }

    /**
     * 打开数据库
     *
     * @return SQLiteDatabase
     */
    public static SQLiteDatabase openDatabase() {
        try {
            // Opens lazily only when no connection is cached; a missing file returns null without
            // creating anything.
            if (database == null) {
                Context context = AppContextHolder.getContext();
                File cityDb = context.getDatabasePath("city.db");
                if (!cityDb.exists()) {
                    return null;
                }
                // NO_LOCALIZED_COLLATORS opens the file without setting up Android's localized
                // collators, so it does not need the android_metadata table.
                database = SQLiteDatabase.openDatabase(cityDb.getPath(), null,
                        SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.CREATE_IF_NECESSARY);
                // A file without the domestic table is closed and rejected, leaving the field null
                // so the next call tries again.
                if (database == null || !hasCityTable()) {
                    if (database != null) database.close();
                    database = null;
                    return null;
                }
            }
            return database;
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * 解压缩数据库文件
     */
    public static void unzipBundledDatabase() {
        // A usable database is never overwritten by the bundled copy.
        if (openDatabase() != null) return;// 已安装
        try {
            Context context = AppContextHolder.getContext();
            File cityDb = context.getDatabasePath("city.db");
            // Any stale file is deleted before the bundled archive is extracted; version 1 is
            // recorded only if extraction does not throw.
            FileUtils.delete(cityDb.getPath());// 先删除旧数据库文件
            ZipUtils.unzipByName("city_db.zip", cityDb.getParentFile().getAbsolutePath(), true);// 释放数据库文件
            setDataVersion(1);
        } catch (Exception ignored) {
        }
    }

    /**
     * 城市是否直辖市
     *
     * @param city 城市名称
     * @return boolean
     */
    public static boolean isMunicipality(String city) {
        // Requires an exact match, e.g. "北京" returns true but "北京市" returns false.
        if (TextUtils.isEmpty(city)) return false;
        for (String municipality : municipalities) {
            if (municipality.equals(city)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新数据库
     *
     * @param info 版本信息
     */
    public static void updateDatabase(VerData<DBFileEntity.DBFileItem> info) {
        if (info == null) return;
        DBFileEntity.DBFileItem item = info.getData();
        if (item == null) return;
        // The version is captured here and passed to install once the download succeeds; an empty
        // MD5 is rejected later by installDatabase.
        int ver = info.getVer();
        String url = item.getDownloadUrl();
        if (TextUtils.isEmpty(url)) return;
        String name = item.getFileName();
        String md5 = item.getMd5();
        CityDatabase.downloadDatabase(name, url, new DownloadListenerAdapter() {
            @Override
            public void onSuccess(DownloadTask task) {
                try {
                    // Runs only on a successful download; other outcomes fall back to the
                    // adapter's default handlers.
                    install(task.getFilePath(), ver, md5);
                } catch (Exception ignored) {
                }
            }
        });
    }

    /**
     * 读取城市
     *
     * @param cursor          游标
     * @param isInternational 是否国际城市
     * @return 城市信息
     */
    public static CityInfo readCity(Cursor cursor, boolean isInternational) {
        if (cursor == null || cursor.isClosed()) return null;
        CityInfo info = new CityInfo();
        info.setInternational(isInternational);// 是否国际城市
        // Columns read before the branch are looked up in both tables, so each table must provide
        // them.
        info.setIndex(cursor.getInt(cursor.getColumnIndex("_id")));// 索引
        info.setCityId(cursor.getString(cursor.getColumnIndex("cityId")));// 城市ID
        info.setCityZh(cursor.getString(cursor.getColumnIndex("cityZh")));// 中文名称
        info.setCityPy(cursor.getString(cursor.getColumnIndex("cityPy")));// 城市拼音
        info.setCountryZh(cursor.getString(cursor.getColumnIndex("countryZh")));// 国家名称中文
        info.setCountryEn(cursor.getString(cursor.getColumnIndex("countryEn")));// 国家名称英文

        // International rows carry a continent column; domestic rows instead get leader, province
        // and simplified pinyin, and a fixed continent of 亚洲.
        if (isInternational) {// 国际城市
            info.setCountryEn(cursor.getString(cursor.getColumnIndex("countryEn")));// 国家英文名称
            info.setContinent(cursor.getString(cursor.getColumnIndex("continent")));// 州名

        } else {// 国内城市
            info.setSimplePy(cursor.getString(cursor.getColumnIndex("simplePy")));// 简化拼音
            info.setLeaderZh(cursor.getString(cursor.getColumnIndex("leaderZh")));// 领导者名称
            info.setProvinceZh(cursor.getString(cursor.getColumnIndex("provinceZh")));// 省份名称中文
            info.setContinent("亚洲");// 州名默认值
        }
        return info;
    }

    /**
     * 通过关键词搜索城市列表
     *
     * @param keyword 关键词
     * @param max     最大数量
     * @return 查询结果
     */
    public static List<CityInfo> searchCities(String keyword, int max) {
        List<CityInfo> dataList = new ArrayList<>();
        // A keyword of just "%" or "_" is refused because, with the appended wildcard, it would
        // match any row.
        if (TextUtils.isEmpty(keyword)
                || keyword.trim().equals("%")
                || keyword.trim().equals("_")) {
            return dataList;
        }
        // A non-positive limit defaults to 50; the limit is applied in SQL before duplicates are
        // dropped, so fewer than max results may come back.
        if (max <= 0) {
            max = 50;
        }
        StringBuilder sql = new StringBuilder()
                .append("SELECT").append(" ")
                .append("DISTINCT").append(" ")
                .append("*").append(" ")
                .append("FROM").append(" ")
                .append("domestic").append(" ")
                .append("WHERE").append(" ")
                .append("cityZh").append(" LIKE ?")
                .append(" OR ").append("cityPy").append(" LIKE ?")
                .append(" OR (")
                .append("provinceZh").append(" = ?")
                .append(" AND ");
        // For a municipality keyword the third branch picks rows in that province where provinceZh
        // equals leaderZh; otherwise it picks, within the province named by the keyword, rows
        // whose cityZh equals their leaderZh.
        if (isMunicipality(keyword)) {
            sql.append("provinceZh").append(" = ").append("leaderZh");
        } else {
            sql.append("cityZh").append(" = ").append("leaderZh");
        }
        sql.append(")").append(" ")// WHERE END
                .append("ORDER BY").append(" ")// 排序
                .append("cityPy").append(" ")
                .append("LIMIT").append(" ")
                .append(max).append(" ")
                .append("OFFSET").append(" ").append(0);
        // Prefix match on name and pinyin, exact match on province, e.g. keyword "bei" binds
        // "bei%", "bei%", "bei".
        String[] args = {keyword + "%", keyword + "%", keyword};
        List<String> cityIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = openDatabase();
            if (db != null) {
                cursor = db.rawQuery(sql.toString(), args);
                while (cursor.moveToNext()) {
                    CityInfo info = readCity(cursor, false);
                    // DISTINCT * can still return several rows with the same cityId, so ids
                    // already seen are skipped.
                    if ((info != null && cityIds.contains(info.getCityId())) || info == null) {
                        continue;
                    }
                    // A row whose name equals its province is moved to the front, and its id goes
                    // first in cityIds to keep the two lists aligned.
                    if (info.getCityZh().equals(info.getProvinceZh())) {// 如果等于省份名称，则为直辖市本身
                        cityIds.add(0, info.getCityId());
                        dataList.add(0, info);
                    } else {
                        cityIds.add(info.getCityId());
                        dataList.add(info);
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return dataList;
    }

    /**
     * 设置城市版本
     *
     * @param version 版本号
     */
    public static void setDataVersion(int version) {
        // Stores the version under the same key that getDataVersion reads; 0 marks data that is
        // absent or being replaced.
        DatabasePrefs.INSTANCE.setTableVersion("key_city_data_ver", version);
    }
}
