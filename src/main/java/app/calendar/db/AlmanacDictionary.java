/*
 * Seeds, refreshes and reads three SQLite almanac tables. huangli and huanglihour hold yi/ji text
 * keyed by a pair of indices (jx or sc, each 0–11, with gz 0–59), and huanglitrans maps key
 * strings to value strings. The init methods fill a table from a bundled raw JSON resource only
 * when the table has no rows. The update methods rewrite rows inside one transaction, from the
 * resource or from a downloaded payload, and store a version in DatabasePrefs. For the hour and
 * trans tables, a nonzero stored version makes the next init call refresh the table, and that
 * refresh stores 0 so it runs once.
 */
package app.calendar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evtelix.http.bean.VerData;
import com.evtelix.calendar.R;
import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

import app.navigation.JsonUtils;
import app.prefs.DatabasePrefs;
import app.util2.FileUtils;
import appbase.AppContextHolder;
import util.io.IoUtils;

/**
 * 日历-黄历/字典内容更新
 *
 */

public class AlmanacDictionary {


    /**
     * Joins the first `words` space-separated tokens of s with single spaces, and a negative count
     * keeps every token. For "a b c" with words=2, i=0 and i=1 are appended, then i=2 fails 2<=1
     * and "a b" is returned. With words=0 the result is an empty string. Null or empty input, or
     * any exception, yields the fixed placeholder string. Runs of spaces leave empty tokens, so "a
     * b" keeps its doubled space.
     */
    public static String firstWords(String s, int words){
        if(TextUtils.isEmpty(s)) return "\u65E0";
        String fs = "";
        StringBuilder sb = new StringBuilder();
        try {
            String[] ss = s.split(" ");
            int count = ss.length;
            int i = 0;
            while (i < count) {
                if (words < 0 || i <= words - 1) {
                    if (i > 0) sb.append(" ");
                    sb.append(ss[i]);
                    i++;
                } else {
                    return sb.toString();
                }
            }
            fs = sb.toString();
        } catch (Exception e) {
            return "\u65E0";
        }
        return fs;
    }

    /**
     * Returns the version last stored by updateHuangliData under the same preference key.
     */
    public static int getHuangliDataVersion() {
        return DatabasePrefs.INSTANCE.getTableVersion("key_huangli_data_ver");
    }

    //黄历数据表的更新
    public static boolean updateHuangliData(VerData<JsonObject> wVerData) {
        // Rewrites yi/ji on existing huangli rows from the payload's JSON, which must hold an
        // object for every one of the 12×60 keys. Returns true only when all 720 updates ran and
        // the version was stored.
        if (wVerData == null) {
            return false;
        }
        SQLiteDatabase db = CalendarDbUtils.getWritableDatabase(AppContextHolder.getContext());
        if (db == null) {
            return false;
        }
        try {
            db.beginTransaction();
            JSONObject srcJSONObj = new JSONObject(wVerData.getData().toString());
            for (int jx = 0; jx < 12; jx++) {
                for (int gz = 0; gz < 60; gz++) {
                    // The key is both indices zero-padded to two digits, so jx=3, gz=7 looks up
                    // "0307".
                    JSONObject item = JsonUtils.optJSONObject(srcJSONObj, String.format("%02d%02d", new Object[]{jx, gz}));
                    // A single missing key aborts the whole update. The method returns before
                    // setTransactionSuccessful, so the finally block ends the transaction unmarked
                    // and every update made so far is discarded.
                    if (item == null) return false;
                    String yi = JsonUtils.optString(item, "Y");
                    String ji = JsonUtils.optString(item, "J");
                    ContentValues cv = new ContentValues();
                    cv.put("ji", ji);
                    cv.put("yi", yi);
                    // This only updates rows. If initHuangliYiJi never inserted the (jx, gz) row,
                    // nothing changes and no error is raised.
                    db.update("huangli", cv, "jx=? AND gz=?", new String[]{String.valueOf(jx), String.valueOf(gz)});
                }
            }
            db.setTransactionSuccessful();
            // The version is recorded only when every key was found and no exception occurred.
            DatabasePrefs.INSTANCE.setTableVersion("key_huangli_data_ver", wVerData.getVer());
        } catch (Exception e) {
            return false;
        } finally {
            CalendarDbUtils.endTransactionSafely(db);
        }
        return true;
    }



    /**
     * Refreshes yi/ji on existing huanglihour rows from the bundled resource. Unlike
     * updateHuangliData, a missing key is skipped rather than aborting. wContext is only
     * null-checked. Any exception rolls back the whole batch and leaves the stored version
     * unchanged.
     */
    public static void updateHourTable(Context wContext, SQLiteDatabase wDatabase, int version) {
        if (wContext == null || wDatabase == null) return;
        String data = FileUtils.readRawString(R.raw.shichen_yiji);
        if (TextUtils.isEmpty(data)) return;
        try {
            wDatabase.beginTransaction();
            JSONObject srcJSONObj = new JSONObject(data.trim());
            for (int sc = 0; sc < 12; sc++) {
                for (int gz = 0; gz < 60; gz++) {
                    JSONObject item = JsonUtils.optJSONObject(srcJSONObj, String.format("%02d%02d", new Object[]{sc, gz}));
                    if (item == null) continue;
                    String yi = JsonUtils.optString(item, "Y");
                    String ji = JsonUtils.optString(item, "J");
                    ContentValues cv = new ContentValues();
                    cv.put("ji", ji);
                    cv.put("yi", yi);
                    wDatabase.update("huanglihour", cv, "sc=? AND gz=?", new String[]{String.valueOf(sc), String.valueOf(gz)});
                }
            }
            wDatabase.setTransactionSuccessful();
            // initHuangliHour passes 0 here, so a successful refresh clears the flag that
            // triggered it. A failed refresh leaves the flag set, and it is retried on the next
            // init.
            DatabasePrefs.INSTANCE.setTableVersion("key_huangli_hour_data_ver", version);
        } catch (Exception ignored) {
        } finally {
            CalendarDbUtils.endTransactionSafely(wDatabase);
        }
    }

    /**
     * Replaces the whole huanglitrans table with the resource's array of {key, value} objects.
     */
    public static void updateTransTable(Context wContext, SQLiteDatabase wDatabase, int version) {
        if (wContext == null || wDatabase == null) return;
        String data = FileUtils.readRawString(R.raw.huangli_interpret);
        if (TextUtils.isEmpty(data)) return;
        try {
            wDatabase.beginTransaction();
            // The delete and the inserts share one transaction, so if parsing fails the old rows
            // survive the rollback.
            wDatabase.execSQL("delete from huanglitrans");
            JSONArray srcJSONObj = new JSONArray(data.trim());

            for (int idx = 0, size = srcJSONObj.length(); idx < size; ++idx) {
                JSONObject item = JsonUtils.optJSONObjectAt(srcJSONObj, idx);
                // Array entries that are not objects are skipped. Duplicate keys are inserted as
                // separate rows, and queryTrans returns whichever one the cursor yields first.
                if (item == null) continue;
                String key = JsonUtils.optString(item, "key");
                String value = JsonUtils.optString(item, "value");
                ContentValues cv = new ContentValues();
                cv.put("key", key);
                cv.put("value", value);
                wDatabase.insert("huanglitrans", null, cv);
            }
            wDatabase.setTransactionSuccessful();
            DatabasePrefs.INSTANCE.setTableVersion("key_huangli_trans_data_ver", version);
        } catch (Exception ignored) {
        } finally {
            CalendarDbUtils.endTransactionSafely(wDatabase);
        }
    }



    /**
     * Reads the huangli row for (jx, gz) and returns {yi, ji}, with yi first, the reverse of the
     * order in which they are written. Only the first matching row is used. Returns null when the
     * database is unavailable, no row matches, or the query throws.
     */
    public static String[] queryYiJi(Context wContext, int jx, int gz) {
        SQLiteDatabase db = CalendarDbUtils.getReadableDatabase(wContext);
        if (db == null) {
            return null;
        }
        String sql = "SELECT * FROM huangli WHERE jx=" + jx + " AND gz=" + gz;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                return new String[]{cursor.getString(cursor.getColumnIndex("yi")), cursor.getString(cursor.getColumnIndex("ji"))};
            }
            return null;
        } catch (Exception e) {
        } finally {
            // Closes the cursor on every path, including the returns inside the try.
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }


    /**
     * Does the same lookup as queryYiJi against huanglihour, keyed by sc instead of jx.
     */
    public static String[] queryHourYiJi(Context wContext, int sc, int gz) {
        SQLiteDatabase db = CalendarDbUtils.getReadableDatabase(wContext);
        if (db == null) {
            return null;
        }
        String sql = "SELECT * FROM huanglihour WHERE sc=" + sc + " AND gz=" + gz;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                return new String[]{cursor.getString(cursor.getColumnIndex("yi")), cursor.getString(cursor.getColumnIndex("ji"))};
            }
            return null;
        } catch (Exception el) {
        } finally {
            IoUtils.closeQuietly(cursor);
        }
        return null;
    }


    /**
     * Returns the value column of the first huanglitrans row whose key equals the argument, which
     * is bound as a query parameter. Returns null when no row matches or on error.
     */
    public static String queryTrans(Context wContext, String key) {
        SQLiteDatabase db = CalendarDbUtils.getReadableDatabase(wContext);

        if (db == null) {
            return null;
        }
        String sql = "SELECT * FROM huanglitrans WHERE key=?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{key});
            if (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("value"));
            }
            return null;
        } catch (Exception localException) {
        } finally {
            IoUtils.closeQuietly(cursor);

        }
        return null;
    }


    /**
     * When the table already has rows, it is refreshed only if the stored hour version is nonzero,
     * and that refresh resets the version to 0. An empty table is seeded with one row per key
     * found in the resource, with sc and gz written as columns so that later updates can match
     * them. Seeding leaves the stored version untouched.
     */
    public static void initHuangliHour(Context wContext, SQLiteDatabase wDatabase) {
        boolean updated = DatabasePrefs.INSTANCE.getTableVersion("key_huangli_hour_data_ver")
                != 0;
        int count = CalendarDbHelper.countRows(wDatabase, "huanglihour");
        if (count > 0) {
            if (updated) {
                updateHourTable(wContext, wDatabase, 0);
            }
            return;
        }

        // 初始化
        String data = FileUtils.readRawString(R.raw.shichen_yiji);
        if (TextUtils.isEmpty(data)) return;
        try {
            wDatabase.beginTransaction();
            JSONObject srcJSONObj = new JSONObject(data.trim());
            // Missing keys are skipped, so the table may hold fewer than 720 rows, and
            // updateHourTable can only change the rows inserted here.
            for (int sc = 0; sc < 12; sc++) {
                for (int gz = 0; gz < 60; gz++) {
                    JSONObject item = JsonUtils.optJSONObject(srcJSONObj, String.format("%02d%02d", new Object[]{sc, gz}));
                    if (item == null) {
                        continue;
                    }
                    String yi = JsonUtils.optString(item, "Y");
                    String ji = JsonUtils.optString(item, "J");
                    ContentValues cv = new ContentValues();
                    cv.put("sc", sc);
                    cv.put("gz", gz);
                    cv.put("ji", ji);
                    cv.put("yi", yi);
                    wDatabase.insert("huanglihour", null, cv);
                }
            }
            wDatabase.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            CalendarDbUtils.endTransactionSafely(wDatabase);
        }
    }


    /**
     * Seeds huangli from the bundled resource only when the table is empty. It never checks a
     * version, so existing rows change only through updateHuangliData.
     */
    public static void initHuangliYiJi(SQLiteDatabase wDatabase) {
        int count = CalendarDbHelper.countRows(wDatabase, "huangli");
        if (count > 0) {
            return;
        }

        String data = FileUtils.readRawString(R.raw.huangli_yiji);
        if (TextUtils.isEmpty(data)) return;
        try {
            wDatabase.beginTransaction();
            JSONObject srcJSONObj = new JSONObject(data.trim());
            for (int jx = 0; jx < 12; jx++) {
                for (int gz = 0; gz < 60; gz++) {
                    JSONObject item = JsonUtils.optJSONObject(srcJSONObj, String.format("%02d%02d", new Object[]{jx, gz}));
                    if (item == null) {
                        continue;
                    }
                    String yi = JsonUtils.optString(item, "Y");
                    String ji = JsonUtils.optString(item, "J");
                    ContentValues cv = new ContentValues();
                    cv.put("jx", jx);
                    cv.put("gz", gz);
                    cv.put("ji", ji);
                    cv.put("yi", yi);
                    wDatabase.insert("huangli", null, cv);
                }
            }
            wDatabase.setTransactionSuccessful();
        } catch (Throwable ignored) {
        }
        // Runs after the catch rather than in a finally. Because Throwable is caught, it is still
        // reached after any failure inside the try.
        CalendarDbUtils.endTransactionSafely(wDatabase);
    }


    /**
     * Follows the same pattern as initHuangliHour. Existing rows plus a nonzero stored trans
     * version trigger a full replace that resets the version to 0, and an empty table is filled by
     * plain inserts.
     */
    public static void initHuangliTrans(Context wContext, SQLiteDatabase wDatabase) {
        int version = DatabasePrefs.INSTANCE.getTableVersion("key_huangli_trans_data_ver");
        boolean updated = version != 0;
        int count = CalendarDbHelper.countRows(wDatabase, "huanglitrans");
        if (count > 0) {
            if (updated) {
                updateTransTable(wContext, wDatabase, 0);
            }
            return;
        }
        // 初始化
        String data = FileUtils.readRawString(R.raw.huangli_interpret);
        if (TextUtils.isEmpty(data)) return;
        try {
            wDatabase.beginTransaction();
            JSONArray srcJSONObj = new JSONArray(data.trim());

            for (int idx = 0, size = srcJSONObj.length(); idx < size; ++idx) {
                JSONObject item = JsonUtils.optJSONObjectAt(srcJSONObj, idx);
                if (item == null) continue;
                String key = JsonUtils.optString(item, "key");
                String value = JsonUtils.optString(item, "value");
                ContentValues cv = new ContentValues();
                cv.put("key", key);
                cv.put("value", value);
                wDatabase.insert("huanglitrans", null, cv);
            }
            wDatabase.setTransactionSuccessful();
        } catch (Exception ignored) {
        } finally {
            CalendarDbUtils.endTransactionSafely(wDatabase);
        }
    }

}
