/*
 * Keeps a version number for each table in "preferences_database", with the table name itself as
 * the key.
 */
package app.prefs

import app.util2.SharedPrefsHelper

/**
 * 数据库相关偏好设置
 */
object DatabasePrefs {

    fun getTableVersion(table: String?): Int {
        // Null or blank names read as version 0, and setTableVersion ignores them, so they never
        // create an entry.
        if (table == null || table.isBlank()) return 0
        return SharedPrefsHelper.get<Int>("preferences_database", table, 0)
    }

    fun setTableVersion(table: String?, version: Int) {
        if (table == null || table.isBlank()) return
        SharedPrefsHelper.put("preferences_database", table, version)
    }
}
