/*
 * Manages the dream data file and the queries over it. An update flows from downloadDatabaseUpdate
 * through a queued download to installDatabaseFile. That method checks the file's MD5, closes both
 * the raw handle and the Room instance, replaces dream.db with the unzipped archive, records the
 * version and broadcasts the change, or falls back to restoreDefaultDatabase on error.
 * openDatabase keeps one shared raw handle, while the query methods go through the Room
 * DreamDatabase singleton and return null instead of throwing. The data version lives in
 * preferences: 0 after a restore, 1 after upgradeDatabaseIfNeeded, and the server's value after a
 * download.
 */
package com.ralrazo.database;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.evtelix.http.bean.VerData;
import com.ralrazo.database.entity.DreamCategoryEntity;
import com.ralrazo.database.entity.DreamEntity;
import com.ralrazo.http.entity.DBFileEntity;

import java.io.File;
import java.util.List;
import java.util.Locale;

import appbase.AppContextHolder;
import download.DownloadListenerAdapter;
import download.DownloadTask;
import download.Downloader;
import app.prefs.DatabasePrefs;
import app.util2.FileUtils;
import app.util2.Md5Utils;
import app.util2.ZipUtils;
import util.io.IoUtils;

public class DreamDbHelper {
  private static final String DREAM_DB_NAME = "dream.db";

  /**
   * Shared raw handle, null when not open. openDatabase sets it, installDatabaseFile clears it,
   * and isDreamTableReady reads it.
   */
  public static SQLiteDatabase currentDatabase;

  /**
   * Entry point used by the download callback; it does nothing beyond calling installDatabaseFile.
   */
  public static void updateDatabase(String filePath, int ver, String md5) {
    installDatabaseFile(filePath, ver, md5);
  }

  public static void installDatabaseFile(String filePath, int ver, String md5){
    // With an empty path or an empty MD5 nothing happens, and the downloaded file is not deleted
    // either.
    if(!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(md5)) {
      File sourceFile = new File(filePath);
      String calculatedMd5 = Md5Utils.getFileMd5(sourceFile);
      // The comparison ignores case, so upper- and lower-case hex digests match. A mismatch or an
      // unreadable file discards the download and leaves the current database as it was.
      if(TextUtils.isEmpty(calculatedMd5) || !calculatedMd5.equalsIgnoreCase(md5)) {
        FileUtils.deleteFile(filePath);
        return;
      }

      Context context = AppContextHolder.getContext();
      try{
        File targetFile = context.getDatabasePath(DREAM_DB_NAME);
        // The open handles are closed before their file is deleted and replaced.
        if(currentDatabase != null){
          currentDatabase.close();
          currentDatabase = null;
        }
        // The Room singleton is closed as well before its file changes; the query methods below
        // fetch it through getInstance on every call.
        DreamDatabase.Companion.closeInstance();

        // If unzip throws after this delete, the bundled default database is restored in its
        // place. No broadcast is sent.
        FileUtils.deleteFile(targetFile.getPath());
        // The archive is extracted into the database directory, so it has to hold a file named
        // dream.db for later opens to find the data.
        ZipUtils.unzip(sourceFile, targetFile.getParentFile().getAbsolutePath());
        // The new version is saved only after extraction succeeds.
        saveDataVersion(ver);

        // 通知监听者
        context.sendBroadcast(new Intent("com.evtelix.calendar.action.dream_db_updated"));
      }catch (Exception ignored){
        restoreDefaultDatabase();
      }finally {
        // The downloaded archive is removed whether installation succeeded or not.
        FileUtils.deleteFile(filePath);
      }
    }
  }

  /**
   * Saves the file into the app download directory under fileName; the listener receives the
   * finished task, which carries the file path.
   */
  public static void downloadDatabase(String fileName, String downloadUrl, DownloadListenerAdapter listener) {
    DownloadTask task = new DownloadTask(downloadUrl, fileName,
        FileUtils.getDownloadDir().getAbsolutePath(), listener);
    Downloader.enqueueTask(task);
  }

  public static boolean isDreamTableReady(){
    if(currentDatabase == null) return false;

    Cursor cursor = null;
    try {
      // Builds name='dreams' and counts matching entries in sqlite_master, giving 1 when the table
      // exists and 0 otherwise. Any query error counts as not ready.
      String countSql = String.format(Locale.getDefault(),"SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='%s'", "dreams");
      cursor = currentDatabase.rawQuery(countSql, null);
      if (cursor.moveToNext()) {
        int tableCount = cursor.getInt(0);
        return tableCount > 0;
      }
    }catch (Exception ignored){
    }finally {
      // Also reached when rawQuery threw and cursor is still null.
      IoUtils.closeQuietly(cursor);
    }
    return false;
  }

  public static int getDataVersion(){
    return DatabasePrefs.INSTANCE.getTableVersion("key_dream_data_ver");
  }

  public static SQLiteDatabase openDatabase(){
    try {
      // An existing handle is returned without checking the table again. If dream.db is absent,
      // nothing is opened and the still-null field is returned.
      if (currentDatabase == null) {
        Context context = AppContextHolder.getContext();
        File targetFile = context.getDatabasePath(DREAM_DB_NAME);
        if(targetFile.exists()) {
          // NO_LOCALIZED_COLLATORS opens the file without setting up the locale collator or its
          // android_metadata table.
          currentDatabase = SQLiteDatabase.openDatabase(targetFile.getPath(), null,
              SQLiteDatabase.CREATE_IF_NECESSARY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
          // A file without the dreams table is closed and rejected, leaving currentDatabase null
          // so the next call tries again.
          if(currentDatabase == null || !isDreamTableReady()){
            if(currentDatabase != null){
              currentDatabase.close();
              currentDatabase = null;
            }
            return null;
          }
        }
      }
    } catch (Exception ignored) {
      return null;
    }
    return currentDatabase;
  }

  public static void restoreDefaultDatabase() {
    // A restore happens only when no usable file opens. If opening succeeds, the file is kept and
    // the handle stays open in currentDatabase.
    SQLiteDatabase database = openDatabase();
    if(database != null) return;

    try {
      Context context = AppContextHolder.getContext();
      File targetFile = context.getDatabasePath(DREAM_DB_NAME);
      FileUtils.deleteFile(targetFile.getPath());
      ZipUtils.unzipAsset("dream_db.zip",
          targetFile.getParentFile().getAbsolutePath(), true);
      // Version 0 marks bundled data, so a later upgradeDatabaseIfNeeded call extracts the asset
      // again and sets the version to 1.
      saveDataVersion(0);
    } catch (Exception ignored) {
    }
  }

  public static void downloadDatabaseUpdate(VerData<DBFileEntity.DBFileItem> data) {
    if(data == null) return;
    DBFileEntity.DBFileItem item = data.getData();
    if(item == null) return;
    String url = item.getDownloadUrl();
    if(TextUtils.isEmpty(url)) return;
    String fileName = item.getFileName();
    String md5 = item.getMd5();
    DownloadListenerAdapter listenerAdapter = new DownloadListenerAdapter() {
      @Override
      public void onSuccess(DownloadTask task) {
        try{
          // The version is taken from data when the download finishes, and installation errors are
          // swallowed so they never reach the downloader.
          updateDatabase(task.getFilePath(), data.getVer(), md5);
        }catch (Exception ignored){}
      }
    };
    downloadDatabase(fileName, url ,listenerAdapter);
  }

  // ---------- Category Queries ----------

  public static DreamCategoryEntity getCategoryById(int id) {
    // Ids of 0 or below return null without a query.
    if (id <= 0) return null;
    try {
      return DreamDatabase.Companion.getInstance().getDreamCategoryDao().getById(id);
    } catch (Exception ignored) {}
    return null;
  }

  public static List<DreamCategoryEntity> getAllCategories() {
    try {
      // Same result as getCategoriesByParent(0).
      return DreamDatabase.Companion.getInstance().getDreamCategoryDao().getByParent(0);
    } catch (Exception ignored) {}
    return null;
  }

  public static List<DreamCategoryEntity> getCategoriesByParent(int parentId) {
    // Unlike the id lookups, 0 is accepted here.
    if (parentId < 0) return null;
    try {
      return DreamDatabase.Companion.getInstance().getDreamCategoryDao().getByParent(parentId);
    } catch (Exception ignored) {}
    return null;
  }

  // ---------- Dream Queries ----------

  public static DreamEntity getDreamById(int dreamId) {
    if (dreamId <= 0) return null;
    try {
      return DreamDatabase.Companion.getInstance().getDreamDao().getById(dreamId);
    } catch (Exception ignored) {}
    return null;
  }

  public static List<DreamEntity> getDreamsByIds(String dreamIds, int limit) {
    if (TextUtils.isEmpty(dreamIds)) return null;
    try {
      // The limit is clamped to 1..10: zero, negative values and anything above 10 all become 10,
      // so 25 gives 10 and 5 stays 5. Ids are split on commas with no trimming, so "1, 2" passes "
      // 2" with its space.
      int l = limit <= 0 || limit > 10 ? 10 : limit;
      return DreamDatabase.Companion.getInstance().getDreamDao().getByIds(dreamIds.split(","), l);
    } catch (Exception ignored) {}
    return null;
  }

  public static List<DreamEntity> getDreamsByCategoryPage(int category1, int limit) {
    if (category1 <= 0) return null;
    try {
      // A non-positive limit falls back to 8, as in getLatestDreams.
      int l = limit <= 0 ? 8 : limit;
      return DreamDatabase.Companion.getInstance().getDreamDao().getByCategoryLimited(category1, l);
    } catch (Exception ignored) {}
    return null;
  }

  public static List<DreamEntity> getDreamsByCategory(int category1) {
    if (category1 <= 0) return null;
    try {
      return DreamDatabase.Companion.getInstance().getDreamDao().getByCategory(category1);
    } catch (Exception ignored) {}
    return null;
  }

  public static List<DreamEntity> getDreamsByCategoryFiltered(int category1, boolean isLong) {
    if (category1 <= 0) return null;
    try {
      // The flag is passed as 1 or 0 to match the INTEGER is_long column.
      return DreamDatabase.Companion.getInstance().getDreamDao().getByCategoryAndLong(category1, isLong ? 1 : 0);
    } catch (Exception ignored) {}
    return null;
  }

  public static List<DreamEntity> getLatestDreams(int limit) {
    try {
      int l = limit <= 0 ? 8 : limit;
      return DreamDatabase.Companion.getInstance().getDreamDao().getLatest(l);
    } catch (Exception ignored) {}
    return null;
  }

  public static List<DreamEntity> searchDreams(String keyword, int limit) {
    // A keyword that trims to a lone % or _ is refused, since each is a SQL LIKE wildcard. Any
    // other keyword is passed on untrimmed.
    if (TextUtils.isEmpty(keyword)
        || keyword.trim().equals("%")
        || keyword.trim().equals("_"))
      return null;
    try {
      // Without a positive limit, at most 50 rows are requested.
      int l = limit <= 0 ? 50 : limit;
      return DreamDatabase.Companion.getInstance().getDreamDao().search(keyword, l);
    } catch (Exception ignored) {}
    return null;
  }

  public static void saveDataVersion(int newVersion) {
    DatabasePrefs.INSTANCE.setTableVersion("key_dream_data_ver", newVersion);
  }

  /**
   * 如果数据版本低于 1，则删除旧的 dream.db 并重新解压 dream_db.zip
   */
  public static void upgradeDatabaseIfNeeded() {
    // Any stored version below 1, including the 0 written by restoreDefaultDatabase, causes the
    // file to be replaced. An error leaves the version unchanged, so the next call tries again.
    int currentVersion = getDataVersion();
    boolean needsUpgrade = currentVersion < 1;

    if (needsUpgrade) {
      try {
        Context context = AppContextHolder.getContext();
        File targetFile = context.getDatabasePath(DREAM_DB_NAME);
        FileUtils.deleteFile(targetFile.getPath());
        ZipUtils.unzipAsset("dream_db.zip",
            targetFile.getParentFile().getAbsolutePath(), true);
        saveDataVersion(1);
      } catch (Exception ignored) {
      }
    }
  }
}
