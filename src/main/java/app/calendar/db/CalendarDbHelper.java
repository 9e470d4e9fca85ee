/*
 * Owns the singleton SQLite helper for "calendar.db", schema version 1. On first creation,
 * onCreate issues seven CREATE TABLE statements through execSql, which drops errors so one failed
 * table doesn't stop the rest. Each time the database opens, onOpen builds fresh insert helpers
 * for events, instances and reminder. Because of that, getReadableDatabase or getWritableDatabase
 * must run before the insert methods, or the helpers are still null. closeInstance releases the
 * singleton so the next getInstance builds a new one.
 */
package app.calendar.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.util2.Logger;
import util.io.IoUtils;

public class CalendarDbHelper extends SQLiteOpenHelper {
    /**
     * Set lazily under the class lock in getInstance, and cleared again by closeInstance.
     */
    public static CalendarDbHelper instance;
    /**
     * These three helpers are null until onOpen runs, and each onOpen replaces them with helpers
     * bound to the database just opened.
     */
    public DatabaseUtils.InsertHelper eventsInserter;
    public DatabaseUtils.InsertHelper instancesInserter;
    public DatabaseUtils.InsertHelper reminderInserter;

    public static CalendarDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CalendarDbHelper.class) {
                if (instance == null) {
                    instance = new CalendarDbHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * Counts every row by passing a null where clause, which adds nothing to the query.
     */
    public static int countRows(SQLiteDatabase sQLiteDatabase, String table) {
        return countRowsWhere(sQLiteDatabase, table, null);
    }

    /**
     * whereClause is appended after a space, so it must be a whole clause, e.g. "WHERE eventId = 3".
     * Returns 0 both for an empty table and for any query error.
     */
    public static int countRowsWhere(SQLiteDatabase sQLiteDatabase, String table, String whereClause) {
        int i = 0;
        Cursor rawQuery = null;
        try {
            // The count comes back as a single row read from column 0; e.g. table "reminder" with
            // "WHERE eventId = 3" runs SELECT COUNT(*) FROM reminder WHERE eventId = 3.
            rawQuery = sQLiteDatabase.rawQuery(new StringBuilder().append("SELECT COUNT(*) FROM ").append(table)
                    .append(TextUtils.isEmpty(whereClause) ? "" : " " + whereClause).toString(), null);
            if (rawQuery != null && rawQuery.getCount() > 0) {
                rawQuery.moveToFirst();
                i = rawQuery.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            IoUtils.closeQuietly(rawQuery);
        }
        return i;
    }

    public CalendarDbHelper(Context context) {
        // Version 1 with a null cursor factory; a stored version above 1 leads to onDowngrade, and
        // one below 1 leads to onUpgrade.
        super(context, "calendar.db", null, 1);
    }

    public long insertInstance(ContentValues contentValues) {
        // InsertHelper.insert returns the new row id, or -1 when the insert fails.
        return this.instancesInserter.insert(contentValues);
    }

    public long replaceInstance(ContentValues contentValues) {
        // Runs INSERT OR REPLACE, so a row whose id already exists is overwritten rather than
        // rejected.
        return this.instancesInserter.replace(contentValues);
    }

    public long insertReminder(ContentValues contentValues) {
        return this.reminderInserter.insert(contentValues);
    }

    public static void closeInstance() {
        synchronized (CalendarDbHelper.class) {
            if (instance != null) {
                try {
                    instance.close();
                } catch (Exception e) {
                }
                // Cleared even when close threw, so the next getInstance never returns a closed
                // helper.
                instance = null;
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase sQLiteDatabase) {
        this.eventsInserter = new DatabaseUtils.InsertHelper(sQLiteDatabase, "events");
        this.instancesInserter = new DatabaseUtils.InsertHelper(sQLiteDatabase, "instances");
        this.reminderInserter = new DatabaseUtils.InsertHelper(sQLiteDatabase, "reminder");
    }

    @Override
    public void onDowngrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        Logger.log("CalendarDBHelper", "onDowngrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // Tables that already exist make their CREATE statements throw, and execSql swallows that,
        // so existing tables and their rows are kept.
        onCreate(sQLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
        // Only logs; nothing in the schema changes on upgrade.
        Logger.log("CalendarDBHelper", "onUpgrade oldVersion=" + oldVersion + ", newVersion=" + newVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        Logger.log("CalendarDBHelper", "onCreate db version=1");
        // The order carries no dependencies: no table declares a foreign key, so each CREATE
        // stands alone.
        createHuangliTable(sQLiteDatabase);
        createHuanglihourTable(sQLiteDatabase);
        createHuanglitransTable(sQLiteDatabase);
        createEventsTables(sQLiteDatabase);
        createReminderTable(sQLiteDatabase);
        createAlarmedTable(sQLiteDatabase);
        createNotificationTable(sQLiteDatabase);
    }

    public final void createHuangliTable(SQLiteDatabase sQLiteDatabase) {
        execSql(sQLiteDatabase, "CREATE TABLE huangli (id INTEGER NOT NULL, jx INTEGER NOT NULL, gz INTEGER NOT NULL, ji TEXT, yi TEXT, PRIMARY KEY(id));");
    }

    public final void createHuanglihourTable(SQLiteDatabase sQLiteDatabase) {
        execSql(sQLiteDatabase, "CREATE TABLE huanglihour (id INTEGER NOT NULL, sc INTEGER NOT NULL, gz INTEGER NOT NULL, ji TEXT, yi TEXT, PRIMARY KEY(id));");
    }

    public final void createHuanglitransTable(SQLiteDatabase sQLiteDatabase) {
        execSql(sQLiteDatabase, "CREATE TABLE huanglitrans (id INTEGER NOT NULL, key TEXT, value TEXT, PRIMARY KEY(id));");
    }

    public final void createEventsTables(SQLiteDatabase sQLiteDatabase) {
        // Because id is declared INTEGER and is the primary key, it aliases SQLite's rowid, and an
        // insert without an id is given the next free value.
        execSql(sQLiteDatabase, "CREATE TABLE events (id INTEGER NOT NULL, title TEXT NOT NULL, description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, duration TEXT, lunar INTEGER NOT NULL DEFAULT 0, accessLevel INTEGER NOT NULL DEFAULT 0, hasAlarm INTEGER NOT NULL DEFAULT 0, rrule TEXT, rdate TEXT, minutes INTEGER NOT NULL DEFAULT 0, method INTEGER NOT NULL DEFAULT 0, type INTEGER NOT NULL DEFAULT 0, extra TEXT, PRIMARY KEY(id));");
        // instances rows point to events through eventId. No constraint links them, so deleting an
        // event leaves its instances in place.
        execSql(sQLiteDatabase, "CREATE TABLE instances (id INTEGER NOT NULL, eventId INTEGER, begin INTEGER, end INTEGER, startMinute INTEGER, endMinute INTEGER, PRIMARY KEY(id));");
    }

    public final void createReminderTable(SQLiteDatabase sQLiteDatabase) {
        execSql(sQLiteDatabase, "CREATE TABLE reminder (id INTEGER NOT NULL, eventId INTEGER, minutes INTEGER NOT NULL DEFAULT 0, method INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(id))");
    }

    public final void createAlarmedTable(SQLiteDatabase sQLiteDatabase) {
        execSql(sQLiteDatabase, "CREATE TABLE alarmed (id INTEGER NOT NULL, eventId INTEGER, time INTEGER NOT NULL DEFAULT 0, expiry INTEGER NOT NULL DEFAULT 0, extra TEXT, PRIMARY KEY(id))");
    }

    public final void createNotificationTable(SQLiteDatabase sQLiteDatabase) {
        execSql(sQLiteDatabase, "CREATE TABLE notificationAnalyse (id INTEGER NOT NULL, msgId TEXT NOT NULL, showFlag INTEGER DEFAULT 0, lastRecordTime INTEGER DEFAULT 0, arg1 TEXT, arg2 TEXT, PRIMARY KEY(id))");
    }

    public final void execSql(SQLiteDatabase sQLiteDatabase, String str) {
        // A null database or an empty statement is skipped, and any SQL error is dropped, so
        // callers never learn whether a table was created.
        if (sQLiteDatabase != null) {
            if (!TextUtils.isEmpty(str)) {
                try {
                    sQLiteDatabase.execSQL(str);
                } catch (Exception e) {
                }
            }
        }
    }
}
