package com.ralrazo.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import appbase.AppContextHolder;
import data.lunar.HolidayHelper;

/**
 * festival.db from an earlier version. The plain Application keeps the app's start-up from opening
 * the file before the test has put the old one in place, as it is on a phone before the update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarDatabaseTest {

    @Test
    public void aVersionOneFileIsMigratedAndKeepsItsHolidays() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.context = app;
        // Version 1 had no ad_corner table.
        File file = app.getDatabasePath("festival.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `festival` (`festivalId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `name` TEXT, `shortName` TEXT, `dateType` INTEGER NOT NULL, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `startYear` INTEGER NOT NULL, `endYear` INTEGER NOT NULL, `priority` INTEGER NOT NULL, PRIMARY KEY(`festivalId`))");
        old.execSQL("CREATE TABLE `festival_detail` (`festivalId` INTEGER NOT NULL, `name` TEXT, `showDate` TEXT, `detailJsonStr` TEXT, PRIMARY KEY(`festivalId`))");
        old.execSQL("CREATE TABLE `holiday` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `year` INTEGER NOT NULL, `month` INTEGER NOT NULL, `day` INTEGER NOT NULL, `status` INTEGER NOT NULL)");
        old.execSQL("INSERT INTO holiday (year, month, day, status) VALUES (2025, 10, 1, 1)");
        old.setVersion(1);
        old.close();

        // The app reloads the holidays off the main thread, as Room requires.
        Executors.newSingleThreadExecutor().submit(HolidayHelper::reload).get();

        Calendar day = Calendar.getInstance();
        day.set(2025, Calendar.OCTOBER, 1, 12, 0, 0);
        assertEquals(HolidayHelper.TYPE_REST, HolidayHelper.getHolidayType(day));
    }
}
